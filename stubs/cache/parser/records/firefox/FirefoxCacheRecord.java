/*
 * Stand-in for the cache parser record classes (cache.parser.records), which no package registry
 * serves: a record of the Firefox disk cache.
 */
package cache.parser.records.firefox;

import cache.parser.records.CacheRecord;

import java.io.File;

public class FirefoxCacheRecord extends CacheRecord {

    private static final long serialVersionUID = 1L;

    public FirefoxCacheRecord(File location, File dataFile, String url) {
        super("Firefox", location, dataFile, url);
    }
}
