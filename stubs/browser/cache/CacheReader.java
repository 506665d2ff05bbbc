/*
 * Stand-in for the browser cache readers that go with the browser cache records
 * (browser.cache.records), which no package registry serves. A reader finds one browser's disk
 * cache folders in a user's home folder and lists their records, one per cached data file:
 * Firefox (cache2 "entries" folders and the older "Cache" folders of its profiles), Internet
 * Explorer ("Temporary Internet Files" / "INetCache") and Safari (Library/Caches/com.apple.Safari).
 * The key of a record is the address the data came from where the data file holds it (Firefox's
 * cache2 format); otherwise it is the data file's path.
 */
package browser.cache;

import browser.cache.records.CacheRecord;
import browser.cache.records.firefox.FirefoxCacheRecord;
import browser.cache.records.internetexplorer.InternetExplorerCacheRecord;
import browser.cache.records.safari.SafariCacheRecord;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CacheReader {

    /** The folder of the user whose caches are read. */
    protected final File home;

    protected CacheReader(File home) {
        this.home = home;
    }

    /**
     * @return the readers of the Firefox, Internet Explorer and Safari caches of the current user
     *         (the user.home folder)
     */
    public static List<CacheReader> getReaders() {
        return getReaders(new File(System.getProperty("user.home")));
    }

    /**
     * @return the readers of the Firefox, Internet Explorer and Safari caches under a user's home
     */
    public static List<CacheReader> getReaders(File home) {
        return Arrays.asList(new Firefox(home), new InternetExplorer(home), new Safari(home));
    }

    /**
     * @return the browser whose caches the reader reads
     */
    public abstract String getBrowser();

    /**
     * @return the browser's cache folders that exist for the user
     */
    public abstract List<File> findCacheFolders();

    /**
     * @return a record for each cached data file of a cache folder
     */
    public abstract List<CacheRecord> readRecords(File cacheFolder);

    /** The folders, under the home folder, that exist. */
    protected List<File> existing(String... paths) {
        List<File> found = new ArrayList<File>();
        for (String path : paths) {
            File folder = new File(home, path);
            if (folder.isDirectory()) {
                found.add(folder);
            }
        }
        return found;
    }

    /** The regular files below a folder, in name order, without following links. */
    protected static List<File> dataFiles(File folder) {
        List<File> files = new ArrayList<File>();
        File[] entries = folder.listFiles();
        if (entries == null) {
            return files;
        }
        Arrays.sort(entries);
        for (File entry : entries) {
            if (Files.isSymbolicLink(entry.toPath())) {
                continue;
            }
            if (entry.isDirectory()) {
                files.addAll(dataFiles(entry));
            } else if (Files.isRegularFile(entry.toPath(), LinkOption.NOFOLLOW_LINKS)) {
                files.add(entry);
            }
        }
        return files;
    }

    /** The key of a record whose cache keeps no address: the data file's path. */
    protected static String fileKey(File dataFile) {
        return dataFile.getAbsolutePath();
    }

    /**
     * Firefox: the cache folders of every profile. cache2 keeps one data file per entry in
     * "entries", the cached bytes followed by the entry's metadata (with its key); the older
     * format keeps the bytes in files below "Cache" and the keys in its _CACHE_ block files.
     */
    public static class Firefox extends CacheReader {

        /** The size of the chunks whose hashes cache2 keeps in the metadata. */
        private static final int CHUNK_SIZE = 256 * 1024;

        public Firefox(File home) {
            super(home);
        }

        public String getBrowser() {
            return FirefoxCacheRecord.BROWSER;
        }

        public List<File> findCacheFolders() {
            List<File> folders = new ArrayList<File>();
            for (File profiles : existing(".cache/mozilla/firefox", ".mozilla/firefox",
                    "snap/firefox/common/.cache/mozilla/firefox", "Library/Caches/Firefox/Profiles",
                    "AppData/Local/Mozilla/Firefox/Profiles",
                    "Local Settings/Application Data/Mozilla/Firefox/Profiles")) {
                File[] children = profiles.listFiles();
                if (children == null) {
                    continue;
                }
                Arrays.sort(children);
                for (File profile : children) {
                    File entries = new File(new File(profile, "cache2"), "entries");
                    if (entries.isDirectory()) {
                        folders.add(entries);
                    }
                    File cache = new File(profile, "Cache");
                    if (cache.isDirectory()) {
                        folders.add(cache);
                    }
                }
            }
            return folders;
        }

        public List<CacheRecord> readRecords(File cacheFolder) {
            List<CacheRecord> records = new ArrayList<CacheRecord>();
            boolean cache2 = "entries".equals(cacheFolder.getName());
            for (File file : dataFiles(cacheFolder)) {
                if (cache2) {
                    records.add(readEntry(cacheFolder, file));
                } else if (!file.getName().startsWith("_CACHE_")) {
                    records.add(new FirefoxCacheRecord(cacheFolder, file, fileKey(file)));
                }
            }
            return records;
        }

        /**
         * A cache2 entry: the last 4 bytes give the length of the cached bytes, where the
         * metadata starts: a checksum, the chunk hashes, the header (version, fetch count, dates,
         * frecency, expiry, key size and, from version 2, flags) and the key. A file that does
         * not hold this layout is taken whole, under its own path.
         */
        private CacheRecord readEntry(File cacheFolder, File file) {
            try {
                RandomAccessFile in = new RandomAccessFile(file, "r");
                try {
                    long length = in.length();
                    if (length >= 4) {
                        in.seek(length - 4);
                        long dataLength = in.readInt() & 0xffffffffL;
                        long chunks = (dataLength + CHUNK_SIZE - 1) / CHUNK_SIZE;
                        long header = dataLength + 4 + chunks * 2;
                        if (header + 32 < length - 4) {
                            in.seek(header);
                            int version = in.readInt();
                            in.skipBytes(20);
                            long keySize = in.readInt() & 0xffffffffL;
                            long keyStart = header + ((version >= 2) ? 32 : 28);
                            if (version >= 1 && version <= 3 && keyStart + keySize + 1 <= length - 4) {
                                byte[] key = new byte[(int) keySize];
                                in.seek(keyStart);
                                in.readFully(key);
                                return new FirefoxCacheRecord(cacheFolder, file,
                                        address(new String(key, StandardCharsets.UTF_8)), dataLength);
                            }
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // unreadable: taken whole
            }
            return new FirefoxCacheRecord(cacheFolder, file, fileKey(file));
        }

        /**
         * A cache2 key starts with its tags ("a,", "O^...,") and a ':' before the address.
         */
        private static String address(String key) {
            if (key.startsWith(":")) {
                return key.substring(1);
            }
            int start = key.indexOf(",:");
            return (start == -1) ? key : key.substring(start + 2);
        }
    }

    /**
     * Internet Explorer: the files of "Temporary Internet Files" (or "INetCache"); the addresses
     * are kept in the index.dat files, which are not read.
     */
    public static class InternetExplorer extends CacheReader {

        public InternetExplorer(File home) {
            super(home);
        }

        public String getBrowser() {
            return InternetExplorerCacheRecord.BROWSER;
        }

        public List<File> findCacheFolders() {
            return existing("Local Settings/Temporary Internet Files",
                    "AppData/Local/Microsoft/Windows/Temporary Internet Files",
                    "AppData/Local/Microsoft/Windows/INetCache");
        }

        public List<CacheRecord> readRecords(File cacheFolder) {
            List<CacheRecord> records = new ArrayList<CacheRecord>();
            for (File file : dataFiles(cacheFolder)) {
                String name = file.getName();
                if (!name.equalsIgnoreCase("index.dat") && !name.equalsIgnoreCase("desktop.ini")) {
                    records.add(new InternetExplorerCacheRecord(cacheFolder, file, fileKey(file)));
                }
            }
            return records;
        }
    }

    /**
     * Safari: the data files of Library/Caches/com.apple.Safari (fsCachedData, WebKit blobs);
     * the entries kept inside its Cache.db database are not read.
     */
    public static class Safari extends CacheReader {

        public Safari(File home) {
            super(home);
        }

        public String getBrowser() {
            return SafariCacheRecord.BROWSER;
        }

        public List<File> findCacheFolders() {
            return existing("Library/Caches/com.apple.Safari",
                    "Library/Containers/com.apple.Safari/Data/Library/Caches/com.apple.Safari");
        }

        public List<CacheRecord> readRecords(File cacheFolder) {
            List<CacheRecord> records = new ArrayList<CacheRecord>();
            for (File file : dataFiles(cacheFolder)) {
                if (!file.getName().startsWith("Cache.db")) {
                    records.add(new SafariCacheRecord(cacheFolder, file, fileKey(file)));
                }
            }
            return records;
        }
    }
}
