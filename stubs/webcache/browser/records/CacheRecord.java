/*
 * Stand-in for the web cache record classes (webcache.browser.records), which no package
 * registry serves. A record is one entry of a browser's disk cache: the data file inside a cache
 * folder and the address it was fetched from. Length, dates and owner come from the data file.
 */
package webcache.browser.records;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

public class CacheRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String browser;
    private final File location;
    private final File dataFile;
    private final String url;

    /**
     * @param browser  the browser whose cache holds the entry
     * @param location the cache folder
     * @param dataFile the file holding the cached bytes
     * @param url      the address the entry was fetched from (its cache key)
     */
    public CacheRecord(String browser, File location, File dataFile, String url) {
        this.browser = browser;
        this.location = location;
        this.dataFile = dataFile;
        this.url = url;
    }

    String getBrowser() {
        return browser;
    }

    protected File getDataFile() {
        return dataFile;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return dataFile.getName();
    }

    /**
     * @return the owner of the data file, or null if unknown
     */
    public String getUserName() {
        try {
            return Files.getOwner(dataFile.toPath()).getName();
        } catch (IOException e) {
            return null;
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    /**
     * @return the cache folder's path
     */
    public String getLocation() {
        return location.getPath();
    }

    public String getCacheKey() {
        return url;
    }

    /**
     * @return the host of the address, or null if it is not a URL
     */
    public String getDomain() {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public long getContentLength() {
        return dataFile.length();
    }

    public Date getLastModified() {
        long modified = dataFile.lastModified();
        return modified == 0L ? null : new Date(modified);
    }

    public Date getLastAccessed() {
        try {
            BasicFileAttributes attributes = Files.readAttributes(dataFile.toPath(), BasicFileAttributes.class);
            return new Date(attributes.lastAccessTime().toMillis());
        } catch (IOException e) {
            return null;
        }
    }
}
