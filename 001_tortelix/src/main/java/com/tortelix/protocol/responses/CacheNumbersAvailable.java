/*
 * Immutable pair of counts, one of child-pornography hashes and one of safe hashes, fixed in the
 * constructor and read back through the two getters, since no setters exist.
 */
package com.tortelix.protocol.responses;

import java.io.Serializable;

public class CacheNumbersAvailable implements Serializable {
	static final long serialVersionUID = -1901297248540435709L;
	
	private int childPornHashesAvailable;
	private int safeHashesAvailable;
	
	public CacheNumbersAvailable (int childPornHashesAvailable, int safeHashesAvailable) {
		this.childPornHashesAvailable = childPornHashesAvailable;
		this.safeHashesAvailable = safeHashesAvailable;
	}
	
	public int getAvailableChildPornHashesCount() {
		return this.childPornHashesAvailable;
	}
	
	public int getAvailableSafeHashesCount() {
		return this.safeHashesAvailable;
	}
	
	
}
