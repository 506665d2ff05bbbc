/*
 * Holds an image's MD5 and SHA-1 digests with its filename, id and size, and acts as a
 * LOOKUP_IMAGE request. The digests turn into lowercase hex through convertToString, and hex turns
 * back into bytes through convertFromString and charToNibble. Equality and hashing depend only on
 * the two digests, and hashCode derives its value from toString, which prints both digests in hex.
 */
package com.tortelix.protocol.requests;

import com.tortelix.protocol.ManagerMessage;

import java.io.Serializable;
import java.util.Arrays;

public class Signature extends Request implements Serializable 
{
    static final long serialVersionUID = 6338052641723781231L;
    public final static int INVALID_ID = -1;
    protected long id;
    protected String filename;
    protected byte[] sha1;
    protected byte[] md5;
    protected long fileSize;
    /**
     * -1 means the hash code has not been computed yet. hashCode fills it in on its first call
     * once both digests are set.
     */
    private int hashCode = -1;
  
    public Signature() 
    {
    	// A new signature starts with id INVALID_ID until setId assigns a real one.
    	super(ManagerMessage.E_VIEWER_COMMANDS.LOOKUP_IMAGE);
        this.id = INVALID_ID;
    }
  
    /**
     * Copies the filename, digests and id, but fileSize stays 0. The digest arrays are shared with
     * oldSignature, not copied.
     */
    public Signature(Signature oldSignature) 
    {
    	super(ManagerMessage.E_VIEWER_COMMANDS.LOOKUP_IMAGE);
        setFilename(oldSignature.getFilename());
        setSha1(oldSignature.getSha1());
        setMd5(oldSignature.getMd5());
        setId(oldSignature.getId());
    }
    
    
    public byte[] getMd5() {
        return md5;
    }

    public String getMd5String() {
        return convertToString(getMd5());
    }

    public void setMd5(byte[] md5) {
        this.md5 = md5;
    }

    public byte[] getSha1() {
        return sha1;
    }

    public String getSha1String() {
        return convertToString(getSha1());
    }

    public void setSha1(byte[] sha1) {
        this.sha1 = sha1;
    }

    protected String convertToString(byte[] bArray) {
        // Each byte gives two digits: {0x0A, 0xFF} gives "0aff".
        StringBuffer hexString = new StringBuffer();

        if (bArray == null) {
            // With no digest the result is empty, so toString shows a blank in its place.
            return "";
        }
        for (int i = 0; i < bArray.length; i++) {
            // OR-ing with 0x100 forces a third hex digit, so substring(1) always keeps two
            // zero-padded digits: 0x05 gives "105", then "05".
            hexString.append(Integer.toHexString(0x100 | (0xFF & bArray[i])).substring(1));
        }

        return hexString.toString();
    }

    public static byte[] convertFromString(String signature) {
        int stringLength = signature.length();

        // Odd lengths are rejected. An empty string yields an empty array, and a null string
        // throws NullPointerException.
        if ((stringLength & 1) != 0) {
            throw new IllegalArgumentException(
                    "convertFromString requires an even number of hex characters");
        }
        byte[] bytes = new byte[stringLength / 2];

        for (int li = 0, jj = 0; li < stringLength; li += 2, jj++) {
            int high = charToNibble(signature.charAt(li));
            int low = charToNibble(signature.charAt(li + 1));

            // For "3f" the high nibble 3 shifts to 0x30 and ORs with 0xF to give 0x3F. The byte
            // cast wraps values above 127, so "ff" becomes -1.
            bytes[jj] = (byte) ((high << 4) | low);
        }

        return bytes;
    }

    /**
     * Accepts upper- and lower-case hex digits and rejects anything else.
     */
    private static int charToNibble(char c) {
        if ('0' <= c && c <= '9') {
            return c - '0';
        } else if ('a' <= c && c <= 'f') {
            return c - 'a' + 0xa;
        } else if ('A' <= c && c <= 'F') {
            return c - 'A' + 0xa;
        } else {
            throw new IllegalArgumentException("Invalid hex character: " + c);
        }
    }

    public String toString() {
        return " : MD5 " + getMd5String() + " SHA1: " + getSha1String();
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
    
    public void setFileSize(long fileSize) {
    	this.fileSize = fileSize;
    }

    public long getFileSize() {
    	return fileSize;
    }
    
 	public static boolean invalidId(long imageId) {
		return (imageId == INVALID_ID);
	}

 	/* (non-Javadoc)
 	 * Base hashcode soley on the md5 and sha1 values. Other metadata
 	 * may result in variations between otherwise "equivalent" objects.
 	 * @see java.lang.Object#hashCode()
 	 */
 	public int hashCode()
 	{
 		// Computes the hash only when both digests are present. Otherwise it returns -1 without
 		// caching, and later calls try again.
 		if (hashCode == -1 && md5 != null && sha1 != null)
 			hashCode = this.toString().hashCode();
 		
 		return hashCode;
 	}
 	
 	/* (non-Javadoc)
 	 * Base equals soley on the md5 and sha1 values.
 	 * @see java.lang.Object#equals(java.lang.Object)
 	 */
 	public boolean equals(Object obj)
 	{
 		Signature test;
 		
 		if (obj == null)
 			return false;
 		
 		// Passes when this object's class is obj's class or a subclass of it.
 		if (!obj.getClass().isInstance(this))
 			return false;
 		
 		test = (Signature)obj;
 		
 		// Arrays.equals counts two null arrays as equal, so two signatures with no digests compare
 		// equal.
 		if (Arrays.equals(test.md5, this.md5) &&
 			Arrays.equals(test.sha1, this.sha1))
 		{
 			return true;
 			
 		}
 		
 		return false;
 	}
}
