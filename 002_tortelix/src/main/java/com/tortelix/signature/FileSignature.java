/*
 * Bundles a mimetype, a short group name and a fixed list of parts; toString joins the name and
 * the mimetype for display.
 */
package com.tortelix.signature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How files of one type start: every part must be found at its offset. The directory is the
 * short name of the type (jpeg, png ...), under which the undelete finder groups what it
 * recovers.
 */
public class FileSignature {

	private final String mimeType;
	private final String directory;
	private final List<SignaturePart> parts;

	public FileSignature(String mimeType, String directory, SignaturePart... parts) {
		this.mimeType = mimeType;
		this.directory = directory;
		// The parts are copied and then wrapped, so neither the caller's array nor users of
		// getParts() can change them.
		this.parts = Collections.unmodifiableList(new ArrayList<SignaturePart>(Arrays.asList(parts)));
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getDirectory() {
		return directory;
	}

	public List<SignaturePart> getParts() {
		return parts;
	}

	public boolean matches(byte[] buffer, int length) {
		for (SignaturePart part : parts) {
			if (!part.matches(buffer, length)) {
				return false;
			}
		}
		// Reached only when no part failed; a signature with no parts matches nothing rather than
		// everything.
		return !parts.isEmpty();
	}

	public String toString() {
		return directory + " (" + mimeType + ")";
	}
}
