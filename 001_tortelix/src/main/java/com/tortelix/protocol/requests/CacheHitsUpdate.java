/*
 * Serializable value holding two byte-array digests and a hit count; the constructor stores all
 * three and the getters hand back the same array references, so holders share the arrays.
 */
package com.tortelix.protocol.requests;

import java.io.Serializable;

public class CacheHitsUpdate  implements Serializable 
{
	static final long serialVersionUID = 7310367881547063117L;
	private byte[] sha1;
	private byte[] md5;
	private int numHits;
	public CacheHitsUpdate(byte[] sha1,byte[] md5, int numHits)
	{
		this.sha1=sha1;
		this.md5=md5;
		this.numHits=numHits;
	}
	/**
	 * @return the sha1
	 */
	public byte[] getSha1() {
		return sha1;
	}
	/**
	 * @return the md5
	 */
	public byte[] getMd5() {
		return md5;
	}
	/**
	 * @return the numHits
	 */
	public int getNumHits() {
		return numHits;
	}
}
