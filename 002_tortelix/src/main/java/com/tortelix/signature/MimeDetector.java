/*
 * Reads up to HEADER_SIZE leading bytes of a file and hands them to the buffer detector. That
 * detector tries each signature in FileSignatures order and wraps the first match in a
 * DetectionResult. A read failure is logged at debug level and returns null, the same as no match.
 */
package com.tortelix.signature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Finds a file's mimetype from its leading bytes, against the signatures of FileSignatures. The
 * file's name plays no part, so a renamed image is still found.
 */
public class MimeDetector {
	private static final Logger logger = Logger.getLogger(MimeDetector.class);

	/**
	 * How many leading bytes are read: enough for the furthest signature (tar's, at 257).
	 */
	public static final int HEADER_SIZE = 512;

	private MimeDetector() {
	}

	/**
	 * Detects the type of the first length bytes of the buffer; null when no signature matches.
	 */
	public static DetectionResult detect(byte[] buffer, int length) {
		if (buffer == null) {
			return null;
		}
		// Bounded by both the count and the array, so a length larger than the buffer cannot read
		// past it, and a negative length matches nothing.
		int available = Math.min(length, buffer.length);
		for (FileSignature signature : FileSignatures.getAll()) {
			if (signature.matches(buffer, available)) {
				return new DetectionResult(signature);
			}
		}
		return null;
	}

	/**
	 * Detects the type of a file; a relative file is taken inside dir (which may be null). Null
	 * when the file cannot be read or no signature matches.
	 */
	public static DetectionResult detect(File dir, File file) {
		if (file == null) {
			return null;
		}
		// An absolute file ignores dir; dir "data" and file "a.jpg" give "data/a.jpg".
		File target = (dir != null && !file.isAbsolute()) ? new File(dir, file.getPath()) : file;
		if (!target.isFile()) {
			return null;
		}
		byte[] header = new byte[HEADER_SIZE];
		int length = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(target);
			int n;
			// read may return fewer bytes than asked, so the loop runs until 512 bytes are in or
			// the stream ends; a 100-byte file leaves length at 100.
			while (length < header.length && (n = in.read(header, length, header.length - length)) > 0) {
				length += n;
			}
		} catch (IOException e) {
			logger.debug("Cannot read " + target + ": " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
		return detect(header, length);
	}
}
