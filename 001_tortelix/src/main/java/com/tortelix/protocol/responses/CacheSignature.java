/*
 * Holds one image's SHA-1 and MD5 digests plus an integer category, all set at construction; the
 * getters hand back the stored arrays themselves, not copies.
 */
package com.tortelix.protocol.responses;

import java.io.Serializable;

public class CacheSignature implements Serializable {
	
	private static final long serialVersionUID = 8054906608010603577L;
	private byte[] sha1;
	private byte[] md5;
	private int category;
	
	public CacheSignature(byte[] sha1, byte[] md5, int category) {
		this.sha1 = sha1;
		this.md5 = md5;
		this.category = category;
	}

	public int getCategory() {
		return category;
	}

	public byte[] getMd5() {
		return md5;
	}

	public byte[] getSha1() {
		return sha1;
	}
}
