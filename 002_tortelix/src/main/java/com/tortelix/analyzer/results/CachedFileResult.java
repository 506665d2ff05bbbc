/*
 * Links a located file to its browser cache record: the data file becomes the file and the
 * location, and the record is kept for ImageSignatureEventFactory to build a CachedFileEntry.
 */
package com.tortelix.analyzer.results;

import browser.cache.records.CacheRecord;

/**
 * A located file that is an entry of a browser's disk cache: the result the window shows for it
 * is a CachedFileEntry carrying the cache record.
 */
public class CachedFileResult extends LocatedFileResult {

	private final CacheRecord cacheRecord;

	public CachedFileResult(CacheRecord cacheRecord, String mimeType) {
		super(cacheRecord.getDataFile(), mimeType);
		this.cacheRecord = cacheRecord;
	}

	public CacheRecord getCacheRecord() {
		return cacheRecord;
	}
}
