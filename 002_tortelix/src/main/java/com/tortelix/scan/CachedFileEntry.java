/*
 * Wraps a browser cache entry as a scan result. The constructor takes the file name and directory
 * from the record's data file, and isVideo classifies the entry by mime type. The default name for
 * saving comes from the cache key when the key looks like an address with a path.
 */
package com.tortelix.scan;

import com.tortelix.fileclassifier.DefaultFileClassifier;
import browser.cache.records.CacheRecord;

/**
 * A scan result found in a browser's cache. The bytes are read through the cache record, and the
 * record's data file gives the file name and directory.
 */
public class CachedFileEntry extends ScanResult {

    private static final long serialVersionUID = -4485087587426470161L;

    private final CacheRecord cacheRecord;

    /**
     * @param taskId      the scan task the result belongs to
     * @param cacheRecord the browser cache entry, may be null for a crawler cache file
     */
    public CachedFileEntry(int taskId, CacheRecord cacheRecord) {
        super(taskId);
        this.cacheRecord = cacheRecord;
        // Both the record and its data file may be missing. In that case the file name and
        // directory stay unset, and getFullPath can fall back to the signature.
        if (cacheRecord != null && cacheRecord.getDataFile() != null) {
            setFilename(cacheRecord.getDataFile().getName());
            setDirectory(cacheRecord.getDirectory());
        }
    }

    /**
     * @return the browser cache record, or null
     */
    public CacheRecord getCacheRecord() {
        return cacheRecord;
    }

    /**
     * @return true if the mime type is a video type: video/*, and the types that the file
     *         classifier groups as video
     */
    public boolean isVideo() {
        String type = getMimeType();
        if (type == null) {
            return false;
        }
        // Lowercased first, so "Video/MP4" also counts as video. The classifier is then given the
        // lowercased type.
        type = type.toLowerCase();
        return type.startsWith("video/") || DefaultFileClassifier.isVideo(type);
    }

    /**
     * Cache files carry names made up by the browser, so the name offered is the last part of the
     * address the file was fetched from, when there is one.
     */
    @Override
    public String getDefaultFilename() {
        String key = (cacheRecord != null) ? cacheRecord.getKey() : null;
        if (key != null) {
            int end = key.length();
            // The name ends before the query or the fragment, whichever comes first.
            int query = key.indexOf('?');
            if (query != -1) {
                end = query;
            }
            int fragment = key.indexOf('#');
            if (fragment != -1 && fragment < end) {
                end = fragment;
            }
            String path = key.substring(0, end);
            int slash = path.lastIndexOf('/');
            String name = path.substring(slash + 1);
            if (name.length() > 0 && slash > path.indexOf("//") + 1) {
                return name;
            }
        }
        return super.getDefaultFilename();
    }
}
