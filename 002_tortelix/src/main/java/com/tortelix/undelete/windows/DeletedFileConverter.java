/*
 * Converts the native finder's record for one file into a DeletedFile. It copies the content array
 * and passes both dates through toMillis, which treats values above the year-3000 limit as
 * FILETIME.
 */
package com.tortelix.undelete.windows;

import com.tortelix.undelete.DeletedFile;

/**
 * Copies what the native finder returned for one file (Undelete.DeletedFileInfo, in native
 * memory) into a DeletedFile, so nothing refers to native memory once the handles are released.
 */
public class DeletedFileConverter {

	/**
	 * 100-nanosecond intervals between 1601-01-01 (Windows FILETIME) and 1970-01-01.
	 */
	private static final long FILETIME_EPOCH_OFFSET = 116444736000000000L;

	/**
	 * Dates larger than this (year 3000 in milliseconds) are FILETIME values.
	 */
	private static final long MAX_MILLIS = 32503680000000L;

	private DeletedFileConverter() {
	}

	public static DeletedFile toDeletedFile(Undelete.DeletedFileInfo info) {
		byte[] content = info.getContent();
		// The directory and filename are read through their getters only when the native fields
		// are set, so an absent name becomes null. The content is cloned so the DeletedFile owns
		// its bytes.
		return new DeletedFile(info.directory == null ? null : info.getDirectory(),
				info.filename == null ? null : info.getFilename(),
				info.getAlternateName(), info.condition, info.size,
				toMillis(info.created), toMillis(info.lastModified),
				content == null ? null : content.clone());
	}

	/**
	 * The native side reports Windows FILETIME values; they become milliseconds since 1970.
	 */
	static long toMillis(long time) {
		// Example: FILETIME_EPOCH_OFFSET + 10000 is above MAX_MILLIS and becomes (10000) / 10000 =
		// 1 ms. A value of 1000 is taken as already in milliseconds and returned unchanged.
		if (time > MAX_MILLIS) {
			return (time - FILETIME_EPOCH_OFFSET) / 10000L;
		}
		return time;
	}
}
