/*
 * Stand-in for the browser cache record classes (browser.cache.records), which no package
 * registry serves. A record is one entry of a browser's disk cache: the cached data file inside a
 * cache folder, with the key (the address it was fetched from) that the cache stored it under.
 * Dates, length and owner are read from the data file itself.
 */
package browser.cache.records;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

public abstract class CacheRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final File cacheFolder;
    private final File dataFile;
    private final String key;
    private final long contentLength;
    private transient String digest;

    /**
     * @param cacheFolder the browser's cache folder that holds the entry
     * @param dataFile    the file holding the cached bytes
     * @param key         the cache key, normally the address the data came from
     */
    protected CacheRecord(File cacheFolder, File dataFile, String key) {
        this(cacheFolder, dataFile, key, -1L);
    }

    /**
     * For caches that keep more than the cached bytes in the data file (Firefox's keeps the
     * entry's key and headers after them): the cached bytes are its first contentLength bytes.
     *
     * @param contentLength how many leading bytes of the data file are the cached bytes; below 0
     *                      for the whole file
     */
    protected CacheRecord(File cacheFolder, File dataFile, String key, long contentLength) {
        this.cacheFolder = cacheFolder;
        this.dataFile = dataFile;
        this.key = key;
        this.contentLength = contentLength;
    }

    /**
     * @return the browser whose cache holds the record
     */
    public abstract String getBrowser();

    /**
     * @return the cache folder's path (the location removed as a whole when a cache is deleted)
     */
    public String getFilePath() {
        return cacheFolder.getPath();
    }

    /**
     * @return the folder holding the data file
     */
    public String getDirectory() {
        return dataFile.getParent();
    }

    /**
     * @return a name for the cache the record was read from
     */
    public String getCrawlerName() {
        return getBrowser() + " Cache";
    }

    /**
     * @return the owner of the data file, that is the user whose cache it is; null if unknown
     */
    public String getUsername() {
        try {
            return Files.getOwner(dataFile.toPath()).getName();
        } catch (IOException e) {
            return null;
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    public long getContentLength() {
        return (contentLength < 0) ? dataFile.length() : contentLength;
    }

    /**
     * @return the data file's creation time, or null if it cannot be read
     */
    public Date getCreatedDate() {
        try {
            BasicFileAttributes attributes = Files.readAttributes(dataFile.toPath(), BasicFileAttributes.class);
            return new Date(attributes.creationTime().toMillis());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the data file's last modification time, or null if the file is gone
     */
    public Date getModifiedDate() {
        long modified = dataFile.lastModified();
        return modified == 0L ? null : new Date(modified);
    }

    /**
     * @return the cache key the entry is stored under
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the data file
     */
    public File getDataFile() {
        return dataFile;
    }

    /**
     * Opens the cached bytes.
     *
     * @throws IOException if the data file cannot be read
     */
    public InputStream openStream() throws IOException {
        InputStream in = new FileInputStream(dataFile);
        if (contentLength < 0) {
            return in;
        }
        return new FilterInputStream(in) {
            private long left = contentLength;

            @Override
            public int read() throws IOException {
                if (left <= 0) {
                    return -1;
                }
                int b = super.read();
                if (b != -1) {
                    left--;
                }
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                if (left <= 0) {
                    return -1;
                }
                int n = super.read(buffer, offset, (int) Math.min(length, left));
                if (n > 0) {
                    left -= n;
                }
                return n;
            }

            @Override
            public long skip(long n) throws IOException {
                long skipped = super.skip(Math.min(n, left));
                left -= skipped;
                return skipped;
            }

            @Override
            public int available() throws IOException {
                return (int) Math.min(super.available(), left);
            }

            @Override
            public boolean markSupported() {
                return false;
            }
        };
    }

    /**
     * Like openStream, for callers that do not handle IOException.
     *
     * @return the cached bytes, or null if the data file cannot be read
     */
    public InputStream getInputStream() {
        try {
            return openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @return the MD5 of the cached bytes as lower-case hex, or null if the file cannot be read
     */
    public synchronized String getDigest() {
        if (digest == null) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                InputStream in = openStream();
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        md5.update(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : md5.digest()) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                digest = hex.toString();
            } catch (IOException e) {
                return null;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return digest;
    }

    @Override
    public String toString() {
        return getBrowser() + ": " + key + " (" + dataFile + ")";
    }
}
