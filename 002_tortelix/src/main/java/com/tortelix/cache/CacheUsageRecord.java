/*
 * Pairs a digest with a hit count; both are plain fields with no checks, and the count starts at
 * 0.
 */
package com.tortelix.cache;

/**
 * How many times a cached digest was hit.
 */
public class CacheUsageRecord {
	protected byte[] md5;
	protected int count;

	public CacheUsageRecord() {
	}

	public byte[] getMd5() {
		return md5;
	}

	public void setMd5(byte[] md5) {
		this.md5 = md5;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
