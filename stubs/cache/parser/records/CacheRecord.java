/*
 * Stand-in for the cache parser record classes (cache.parser.records), which no package registry
 * serves: a web cache record as a cache parser returns it, with access to the cached bytes.
 */
package cache.parser.records;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CacheRecord extends webcache.browser.records.CacheRecord {

    private static final long serialVersionUID = 1L;

    protected CacheRecord(String browser, File location, File dataFile, String url) {
        super(browser, location, dataFile, url);
    }

    /**
     * @return the cache folder's path
     */
    public String getPath() {
        return getLocation();
    }

    public String getKey() {
        return getCacheKey();
    }

    public InputStream openStream() throws IOException {
        return new FileInputStream(getDataFile());
    }
}
