package com.tortelix.mimetypes;

/**
 * A MIME type and the file extensions that it uses, the primary one first.
 */
public class MimeTypeInfo {

	private final String mimeType;
	private final String[] extensions;

	public MimeTypeInfo(String mimeType, String[] extensions) {
		this.mimeType = mimeType;
		this.extensions = extensions;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String[] getExtensions() {
		return extensions;
	}
}
