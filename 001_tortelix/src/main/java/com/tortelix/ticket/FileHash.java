package com.tortelix.ticket;

/**
 * Holds a hash with its Base32 form, which the constructor computes once; setBytes does not
 * recompute it. The array is kept as given, not copied.
 */
public class FileHash {
	private byte[] bytes;
	private String urn;
	private String name;
	
	public FileHash(String name, byte[] hash) {
		this.setName(name);
		this.setBytes(hash);
		this.setUrn(Base32.encode(hash));
	}

	/**
	 * @return the bytes
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * @param bytes the bytes to set
	 */
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/**
	 * @return the urn
	 */
	public String getUrn() {
		return urn;
	}

	/**
	 * @param urn the urn to set
	 */
	public void setUrn(String urn) {
		this.urn = urn;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
}
