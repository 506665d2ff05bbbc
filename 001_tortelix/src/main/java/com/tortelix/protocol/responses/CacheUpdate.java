/*
 * Response that bundles a list of cache signatures with two highest image ids, one for the
 * child-pornography set and one for the safe set. The ids go through plain setters and getters.
 * Signatures are appended with addSignature to the same list that getCacheSignatures returns, so
 * callers reading that list see every later addition.
 */
package com.tortelix.protocol.responses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheUpdate implements Serializable, Response {
	static final long serialVersionUID = -1674428348553899867L;
	
	private long highestChildPornImageId;
	private long highestSafeImageId;
	private List<CacheSignature> m_cacheSignatures = new ArrayList<CacheSignature>();
	
	public void setHighestChildPornImageId( long id ) {
		this.highestChildPornImageId = id;
	}
	
	public long getHighestChildPornImageId() {
		return highestChildPornImageId;
	}
	
	public void setHighestSafeImageId( long id ) {
		this.highestSafeImageId = id;
	}
	
	public long getHighestSafeImageId() {
		return highestSafeImageId;
	}

	public List<CacheSignature> getCacheSignatures() { return m_cacheSignatures; }
	public void addSignature( CacheSignature signature ) { m_cacheSignatures.add(signature); }
}
