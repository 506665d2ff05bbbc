/*
 * An immutable value holding one log entry's file details. Every field is set in the constructor
 * and exposed only through getters.
 */
package com.tortelix.scan;

/**
 * One file located during a scan, as listed in the scan's log: its name, owner and group, and its
 * create, access and modify times in epoch milliseconds.
 */
public class FileRecord {

	private final String fileName;
	private final String owner;
	private final String group;
	/**
	 * The dates are kept as given; the class does no conversion or check on them.
	 */
	private final long createDate;
	private final long accessDate;
	private final long modifiedDate;

	public FileRecord(String fileName, String owner, String group, long createDate, long accessDate,
			long modifiedDate) {
		this.fileName = fileName;
		this.owner = owner;
		this.group = group;
		this.createDate = createDate;
		this.accessDate = accessDate;
		this.modifiedDate = modifiedDate;
	}

	public String getFileName() {
		return fileName;
	}

	public String getOwner() {
		return owner;
	}

	public String getGroup() {
		return group;
	}

	public long getCreateDate() {
		return createDate;
	}

	public long getAccessDate() {
		return accessDate;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}
}
