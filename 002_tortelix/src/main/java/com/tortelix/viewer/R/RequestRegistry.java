/*
 * Abstract response handler keeping a map from each request id to the scan result that request
 * concerns.
 */
package com.tortelix.viewer.R;

import com.tortelix.scan.ScanResult;
import com.tortelix.protocol.ResponseHandler;

import java.util.HashMap;

public abstract class RequestRegistry<T> implements ResponseHandler {

	protected HashMap<T, ScanResult> requests = new HashMap<T, ScanResult>();

	public ScanResult getImageSignature(T id) {
		// Returns null for an id never registered.
		return requests.get(id);
	}

	public RequestRegistry() {
	}

	public void setNewRequest(ScanResult image, T id) {
		requests.put(id, image);
	}
}
