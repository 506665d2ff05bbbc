package com.tortelix.ticket;

/**
 * metadata is the raw response text with its line breaks removed. file is null until a lookup
 * attaches the hash.
 */
public class TicketInfo {
	
	protected String metadata;
	protected FileHash file;
	
	public TicketInfo(String metadata) {
		this.setMetadata(metadata);
	}

	/**
	 * @return the metadata
	 */
	public String getMetadata() {
		return metadata;
	}

	/**
	 * @param metadata the metadata to set
	 */
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	/**
	 * @return the file
	 */
	public FileHash getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(FileHash file) {
		this.file = file;
	}
	
}
