/*
 * Pairs the matched FileSignature with its mimetype, which is read once in the constructor;
 * toString gives only the mimetype, so a result can be shown as it is.
 */
package com.tortelix.signature;

/**
 * The type MimeDetector found for a file, and the signature that matched.
 */
public class DetectionResult {

	private final String mimeType;
	private final FileSignature signature;

	public DetectionResult(FileSignature signature) {
		this.signature = signature;
		this.mimeType = signature.getMimeType();
	}

	public String getMimeType() {
		return mimeType;
	}

	public FileSignature getSignature() {
		return signature;
	}

	public String toString() {
		return mimeType;
	}
}
