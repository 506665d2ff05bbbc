/*
 * An ImageRequest that also carries the browser cache record to read the image bytes from. The
 * record is set separately after construction.
 */
package com.tortelix.model;

import browser.cache.records.CacheRecord;

/**
 * An image request for a browser cache entry: the bytes are read through the cache record.
 */
public class CachedImageRequest extends ImageRequest {

    private static final long serialVersionUID = -8969380153424713325L;

    private CacheRecord cacheRecord;

    public CacheRecord getCacheRecord() {
        return cacheRecord;
    }

    public void setCacheRecord(CacheRecord cacheRecord) {
        this.cacheRecord = cacheRecord;
    }
}
