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

    @Override
    public String getBrowser() {
        return BROWSER;
    }
}
