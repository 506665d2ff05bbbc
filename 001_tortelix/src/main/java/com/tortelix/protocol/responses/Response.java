package com.tortelix.protocol.responses;

/** Marker interface implemented by protocol responses.
 */
public interface Response {
	
}
