/*
 * Holds one recovered deleted file as values fixed at construction, as filled in by whichever
 * finder produced it. Callers read its location, names, sizes, dates, condition code and optional
 * content through plain getters.
 */
package com.tortelix.undelete;

/**
 * A deleted file the finder recovered: where it was, its names, sizes, dates, condition and, when
 * asked for, its content.
 */
public class DeletedFile {

	private final String directory;
	private final String filename;
	private final String alternateName;
	private final int condition;
	private final long size;
	private final long created;
	private final long lastModified;
	/**
	 * The array is stored as passed in and getContent returns that same reference, so a caller
	 * that changes the returned bytes changes this object's content.
	 */
	private final byte[] content;

	public DeletedFile(String directory, String filename, String alternateName, int condition, long size,
			long created, long lastModified, byte[] content) {
		this.directory = directory;
		this.filename = filename;
		this.alternateName = alternateName;
		this.condition = condition;
		this.size = size;
		this.created = created;
		this.lastModified = lastModified;
		this.content = content;
	}

	public String getDirectory() {
		return directory;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * The file's short (8.3) name, or null.
	 */
	public String getAlternateName() {
		return alternateName;
	}

	public int getCondition() {
		return condition;
	}

	public long getSize() {
		return size;
	}

	/**
	 * Milliseconds since 1970, like File.lastModified.
	 */
	public long getCreated() {
		return created;
	}

	public long getLastModified() {
		return lastModified;
	}

	/**
	 * The recovered bytes, or null when the content was not asked for or is lost.
	 */
	public byte[] getContent() {
		return content;
	}

	/**
	 * Joins directory and filename with the platform separator; a null directory or filename
	 * appears as the text null.
	 */
	public String toString() {
		return directory + java.io.File.separator + filename;
	}
}
