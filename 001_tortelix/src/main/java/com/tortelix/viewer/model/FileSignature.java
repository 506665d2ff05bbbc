/*
 * Carries five hash strings and a country. Signatures are ordered by comparing MD5, SHA-1,
 * SHA-256, CRC32 and fuzzy hash in turn, stopping at the first pair that differs. The same five
 * strings also serve as the parts of an address through the accessors below.
 */
package com.tortelix.viewer.model;

import java.io.Serializable;

public class FileSignature implements Serializable, Comparable<FileSignature> {
	private static final long serialVersionUID = -8926944101649760153L;

	protected String md5String;
    protected String sha1String;
    protected String sha256String;
    protected String crc32String;
    protected String fuzzyHashString;
    /**
     * Starts empty rather than null, because the report store writes it as a string and no form
     * field fills it.
     */
    protected String country = "";
	
    public String getMd5String() {
        return md5String;
    }
    public void setMd5String(String md5String) {
        this.md5String = md5String;
    }
    public String getSha1String() {
        return sha1String;
    }
    public void setSha1String(String sha1String) {
        this.sha1String = sha1String;
    }
    public String getSha256String() {
        return sha256String;
    }
    public void setSha256String(String sha256String) {
        this.sha256String = sha256String;
    }
    public String getCrc32String() {
        return crc32String;
    }
    public void setCrc32String(String crc32String) {
        this.crc32String = crc32String;
    }
    public String getFuzzyHashString() {
        return fuzzyHashString;
    }
    public void setFuzzyHashString(String fuzzyHashString) {
        this.fuzzyHashString = fuzzyHashString;
    }
	/**
	 * The country is never compared, so two signatures that differ only in country compare as 0. A
	 * null argument throws a NullPointerException at the first getter called on it.
	 */
	@Override
	public int compareTo(FileSignature aSig) {
		int result = 0;
		
		// A field that is null on both sides is skipped, and a field that is null on one side only
		// sorts that side first. For example, this MD5 null against the other's "ab" gives -1. MD5
		// "ab" on both sides with SHA-1 "a" against "b" falls through to a negative SHA-1 result.
		if (getMd5String() != null ||
			aSig.getMd5String() != null) {
			if (getMd5String() == null) {
				result = -1;
			}
			else if (aSig.getMd5String() == null) {
				result = 1;
			}
			else {
				// String order goes by character code and is case sensitive, so "AB" sorts before
				// "ab".
				result = getMd5String().compareTo(aSig.getMd5String());
			}
			if (result != 0) {
				return result;
			}
		}
		if (getSha1String() != null ||
			aSig.getSha1String() != null) {
			if (getSha1String() == null) {
				result = -1;
			}
			else if (aSig.getSha1String() == null) {
				result = 1;
			}
			else {
				result = getSha1String().compareTo(aSig.getSha1String());
			}
			if (result != 0) {
				return result;
			}
		}
		if (getSha256String() != null ||
			aSig.getSha256String() != null) {
			if (getSha256String() == null) {
				result = -1;
			}
			else if (aSig.getSha256String() == null) {
				result = 1;
			}
			else {
				result = getSha256String().compareTo(aSig.getSha256String());
			}
			if (result != 0) {
				return result;
			}
		}
		if (getCrc32String() != null ||
			aSig.getCrc32String() != null) {
			if (getCrc32String() == null) {
				result = -1;
			}
			else if (aSig.getCrc32String() == null) {
				result = 1;
			}
			else {
				result = getCrc32String().compareTo(aSig.getCrc32String());
			}
			if (result != 0) {
				return result;
			}
		}
		if (getFuzzyHashString() != null ||
			aSig.getFuzzyHashString() != null) {
			if (getFuzzyHashString() == null) {
				result = -1;
			}
			else if (aSig.getFuzzyHashString() == null) {
				result = 1;
			}
			else {
				result = getFuzzyHashString().compareTo(aSig.getFuzzyHashString());
			}
			if (result != 0) {
				return result;
			}
		}

		
		// Reached only when every pair was equal or null on both sides, so this is 0.
		return result;
	}

	/*
	 * Address view. Reports keep a location in the five strings above, filled by the suspect info
	 * panel: the street address in the MD5 string, the city in SHA-1, the region (state) in
	 * SHA-256, the postal code in CRC32 and the phone number in the fuzzy hash. The country has a
	 * field of its own.
	 */
    public String getAddress() {
        // Each address accessor reads or writes the hash field in the same position. Setting a
        // city therefore overwrites any SHA-1 string, and the city takes part in compareTo.
        return getMd5String();
    }
    public void setAddress(String address) {
        setMd5String(address);
    }
    public String getCity() {
        return getSha1String();
    }
    public void setCity(String city) {
        setSha1String(city);
    }
    public String getRegion() {
        return getSha256String();
    }
    public void setRegion(String region) {
        setSha256String(region);
    }
    public String getPostalCode() {
        return getCrc32String();
    }
    public void setPostalCode(String postalCode) {
        setCrc32String(postalCode);
    }
    public String getPhoneNumber() {
        return getFuzzyHashString();
    }
    public void setPhoneNumber(String phoneNumber) {
        setFuzzyHashString(phoneNumber);
    }
    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }
}
