/*
 * Holds an offset and a private copy of bytes, and reports whether a buffer has exactly those
 * bytes at that offset.
 */
package com.tortelix.signature;

/**
 * Bytes that a file of some type holds at a fixed offset from its start.
 */
public class SignaturePart {

	private final int offset;
	private final byte[] data;

	public SignaturePart(int offset, byte[] data) {
		this.offset = offset;
		this.data = data.clone();
	}

	public SignaturePart(int offset, String ascii) {
		// ISO-8859-1 turns each char into one byte, so "BM" gives two bytes.
		this(offset, ascii.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	public int getOffset() {
		return offset;
	}

	public byte[] getData() {
		return data.clone();
	}

	/**
	 * True when the buffer's first length bytes hold this part.
	 */
	public boolean matches(byte[] buffer, int length) {
		// A part out of range fails instead of throwing: offset 257 with five bytes needs both
		// length and buffer of at least 262.
		if (offset + data.length > length || offset + data.length > buffer.length) {
			return false;
		}
		for (int i = 0; i < data.length; i++) {
			if (buffer[offset + i] != data[i]) {
				return false;
			}
		}
		return true;
	}
}
