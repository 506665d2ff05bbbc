/*
 * Holds a major and a minor version number as 16-bit shorts, each 0 until set, with plain getters
 * and setters and no comparison of its own.
 */
package com.tortelix.cache;

/**
 * The format version of a cache, stored in the cache beside its entries.
 */
public class CacheVersionRecord {
	protected short majorVersion;
	protected short minorVersion;

	public CacheVersionRecord() {
	}

	public short getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(short majorVersion) {
		this.majorVersion = majorVersion;
	}

	public short getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(short minorVersion) {
		this.minorVersion = minorVersion;
	}
}
