/*
 * Pairs a signature result with a request id that is kept apart from the result's own
 * getRequestId; toString gives text such as "request 7: a.jpg".
 */
package com.tortelix.analyzer.results.handler;

import com.tortelix.analyzer.results.FileSignatureResult;

/**
 * One analyzed file waiting for the manager's answer about its signature, with the id of the scan
 * that found it.
 */
public class RequestContainer {

	private final FileSignatureResult result;
	private final int requestId;

	public RequestContainer(FileSignatureResult result, int requestId) {
		this.result = result;
		this.requestId = requestId;
	}

	public FileSignatureResult getResult() {
		return result;
	}

	public int getRequestId() {
		return requestId;
	}

	public String toString() {
		return "request " + requestId + ": " + result.getFilename();
	}
}
