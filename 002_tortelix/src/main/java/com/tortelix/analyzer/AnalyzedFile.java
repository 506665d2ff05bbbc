/*
 * Abstract source of file attributes and lazily cached bytes. A subclass fills the protected
 * fields and implements readContent. getContent calls it under the object's lock and keeps the
 * array, getInputStream wraps that array afresh on each call, and release drops it, so the next
 * getContent reads again. hasContent, judged from size alone, decides whether reading is tried at
 * all.
 */
package com.tortelix.analyzer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One file as the analyzers see it: its name, where it was found, its attributes and its bytes.
 * The bytes are read once, on first use, and kept until release, so the analyzers that each ask
 * for them (MD5, SHA-1, EXIF, thumbnail, skin tone) read the file only once.
 */
public abstract class AnalyzedFile {

	/**
	 * Files above this size are not read into memory: hasContent is false for them, so they get
	 * their attributes but no hashes, thumbnail or image analysis.
	 */
	public static final long MAX_CONTENT_SIZE = 256L * 1024 * 1024;

	protected String filename;
	protected String directory;
	protected String mimeType;
	protected String owner;
	protected long size;
	protected long createDate;
	protected long modifiedDate;
	protected long lastAccessDate;

	private byte[] content;

	/**
	 * Reads the whole content of the file; null when there is none.
	 */
	protected abstract byte[] readContent() throws IOException;

	/**
	 * True when the content can be read and is not too large to hold in memory.
	 */
	public boolean hasContent() {
		// Example: a size of 0 gives false; a size of exactly 268435456 bytes (256 MiB) still
		// gives true.
		return size > 0 && size <= MAX_CONTENT_SIZE;
	}

	/**
	 * The whole content, read on first call; null when hasContent is false.
	 */
	public synchronized byte[] getContent() throws IOException {
		// If readContent returns null, nothing is cached and the next call tries again.
		if (content == null && hasContent()) {
			content = readContent();
		}
		return content;
	}

	/**
	 * A fresh stream over the content on each call, so every analyzer reads from the start; null
	 * when there is no content. Nothing needs closing.
	 */
	public InputStream getInputStream() throws IOException {
		byte[] data = getContent();
		return (data == null) ? null : new ByteArrayInputStream(data);
	}

	/**
	 * Drops the content once every analyzer is done with the file.
	 */
	public synchronized void release() {
		// A later getContent reads the file again.
		content = null;
	}

	public String getFilename() {
		return filename;
	}

	public String getDirectory() {
		return directory;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getOwner() {
		return owner;
	}

	public long getSize() {
		return size;
	}

	public long getCreateDate() {
		return createDate;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public long getLastAccessDate() {
		return lastAccessDate;
	}

	public String toString() {
		// Without a directory, the name alone.
		return (directory == null) ? filename : directory + java.io.File.separator + filename;
	}
}
