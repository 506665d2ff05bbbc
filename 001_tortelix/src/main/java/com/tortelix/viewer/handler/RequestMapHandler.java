package com.tortelix.viewer.handler;

import com.tortelix.image.ImageSubmission;
import com.tortelix.protocol.ResponseHandler;

import java.util.HashMap;

/**
 * Keys of type T need consistent equals and hashCode. Nothing here removes entries.
 */
public abstract class RequestMapHandler<T> implements ResponseHandler {
	protected HashMap<T, ImageSubmission> requests = new HashMap<T, ImageSubmission>();
	
	/**
	 * Retrieve the signature associated with the request.
	 * @param requestId The id of a request.
	 * @return The image signature associated to the request, or null if there is none.
	 */
	public ImageSubmission getImageSignature(T requestId) {
		return requests.get(requestId);
	}

	/**
	 * Register a new request.
	 */
	public void setNewRequest(ImageSubmission signature, T requestId) {
		// Registering an id again replaces its earlier submission.
		requests.put(requestId, signature);
	}

}
