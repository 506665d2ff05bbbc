/*
 * Holds the file-system attributes as plain fields under the fixed key "FileSizeAttribute".
 * ImageSignatureEventFactory uses them to fill in the shown folder, size, owner and dates, and
 * prefers this result's mimetype when it is set.
 */
package com.tortelix.analyzer.results;

/**
 * The file-system attributes of a file (RawFileAnalyzer): name, folder, owner, size, dates and
 * mimetype.
 */
public class FileSizeAttribute extends AnalysisResult {

	/**
	 * Because the key is fixed rather than the class name, a subclass instance replaces this entry
	 * in a FileSignatureResult instead of sitting beside it.
	 */
	private static final String KEY = "FileSizeAttribute";

	protected String filename;
	protected String directory;
	protected String owner;
	protected long size;
	/**
	 * The dates are milliseconds since the epoch as the file sources set them, and 0 when never
	 * set.
	 */
	protected long createDate;
	protected long modifiedDate;
	protected long lastAccessDate;

	public FileSizeAttribute() {
		super();
	}

	public static Object getKey() {
		return KEY;
	}

	@Override
	public Object getAttributeKey() {
		return getKey();
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public long getLastAccessDate() {
		return lastAccessDate;
	}

	public void setLastAccessDate(long lastAccessDate) {
		this.lastAccessDate = lastAccessDate;
	}
}
