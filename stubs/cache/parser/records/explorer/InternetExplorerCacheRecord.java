/*
 * Stand-in for the cache parser record classes (cache.parser.records), which no package registry
 * serves: a record of the Internet Explorer disk cache.
 */
package cache.parser.records.explorer;

import cache.parser.records.CacheRecord;

import java.io.File;

public class InternetExplorerCacheRecord extends CacheRecord {

    private static final long serialVersionUID = 1L;

    public InternetExplorerCacheRecord(File location, File dataFile, String url) {
        super("Internet Explorer", location, dataFile, url);
    }
}
