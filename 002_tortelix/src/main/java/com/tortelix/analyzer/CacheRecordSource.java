/*
 * Adapts a browser cache record (the browser.cache.records type, not the signature cache's
 * CacheRecord) into an analyzable file. The constructor copies the record's name, folder, length,
 * user and dates into the inherited fields, and readContent streams the bytes through the record
 * instead of reading the data file directly.
 */
package com.tortelix.analyzer;

import browser.cache.records.CacheRecord;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

/**
 * An entry of a browser's disk cache: its bytes are read through the cache record (a cache's data
 * file may hold more than the cached bytes), its name and folder are those of the data file.
 */
public class CacheRecordSource extends AnalyzedFile {

	private final CacheRecord record;

	public CacheRecordSource(CacheRecord record, String mimeType) {
		this.record = record;
		this.filename = record.getDataFile().getName();
		this.directory = record.getDirectory();
		this.mimeType = mimeType;
		this.size = record.getContentLength();
		this.owner = record.getUsername();
		this.createDate = time(record.getCreatedDate());
		this.modifiedDate = time(record.getModifiedDate());
		try {
			// Only the data file itself has an access time; if it cannot be read, the field keeps
			// its default.
			this.lastAccessDate = Files.readAttributes(record.getDataFile().toPath(), BasicFileAttributes.class)
					.lastAccessTime().toMillis();
		} catch (IOException e) {
			// no access time
		}
	}

	@Override
	protected byte[] readContent() throws IOException {
		try (InputStream in = record.openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * A null date maps to 0, so a record without a created or modified date gives 0 instead of
	 * failing.
	 */
	private static long time(Date date) {
		return (date == null) ? 0L : date.getTime();
	}
}
