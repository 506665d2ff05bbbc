/*
 * Stand-in for the cache parser record classes (cache.parser.records), which no package registry
 * serves: a record of the Safari disk cache.
 */
package cache.parser.records.safari;

import cache.parser.records.CacheRecord;

import java.io.File;

public class SafariCacheRecord extends CacheRecord {

    private static final long serialVersionUID = 1L;

    public SafariCacheRecord(File location, File dataFile, String url) {
        super("Safari", location, dataFile, url);
    }
}
