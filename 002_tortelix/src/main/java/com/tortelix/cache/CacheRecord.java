/*
 * Holds one signature-cache entry as a raw MD5 digest and a one-byte category.
 */
package com.tortelix.cache;

import java.nio.ByteBuffer;

/**
 * One entry of a local signature cache: a file's MD5 digest and the category it is known under.
 */
public class CacheRecord {
	protected byte[] md5;
	protected byte category;

	public CacheRecord() {
	}

	public byte[] getMd5() {
		return md5;
	}

	public void setMd5(byte[] md5) {
		this.md5 = md5;
	}

	/**
	 * Takes the buffer's remaining bytes as the digest.
	 */
	public void setMd5(ByteBuffer buffer) {
		// Reads from the buffer's position up to its limit and advances the position, so a 16-byte
		// remainder gives a 16-byte digest.
		byte[] digest = new byte[buffer.remaining()];
		buffer.get(digest);
		this.md5 = digest;
	}

	public byte getCategory() {
		return category;
	}

	public void setCategory(byte category) {
		this.category = category;
	}
}
