/*
 * Stand-in for the browser cache record classes (browser.cache.records), which no package
 * registry serves: a record of the Firefox disk cache.
 */
package browser.cache.records.firefox;

import browser.cache.records.CacheRecord;

import java.io.File;

public class FirefoxCacheRecord extends CacheRecord {

    private static final long serialVersionUID = 1L;

    public static final String BROWSER = "Firefox";

    public FirefoxCacheRecord(File cacheFolder, File dataFile, String key) {
        super(cacheFolder, dataFile, key);
    }

    /**
     * A record of Firefox's cache2 format, whose data file holds the cached bytes followed by the
     * entry's metadata.
     *
     * @param contentLength the length of the cached bytes at the start of the data file
     */
    public FirefoxCacheRecord(File cacheFolder, File dataFile, String key, long contentLength) {
        super(cacheFolder, dataFile, key, contentLength);
    }

    @Override
    public String getBrowser() {
        return BROWSER;
    }
}
