package com.tortelix.viewer.model;

import java.io.Serializable;

public class SignatureMatch implements Serializable, Comparable<SignatureMatch> {
	private static final long serialVersionUID = 4420933083575525171L;

	protected String databaseName;
    protected FileSignature signature;
    protected String matchNote;
    /**
     * Starts empty rather than null, because the report store writes it as a string and the
     * suspect info panel has no field for it.
     */
    protected String agency = "";
    
    public String getDatabaseName() {
        return databaseName;
    }
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }
    public FileSignature getSignature() {
        return signature;
    }
    public void setSignature(FileSignature signature) {
        this.signature = signature;
    }
    public String getMatchNote() {
        return matchNote;
    }
    public void setMatchNote(String matchNote) {
        this.matchNote = matchNote;
    }
	@Override
	public int compareTo(SignatureMatch aMatch) {
		int result = 0;
		
		if (getDatabaseName() != null ||
			aMatch.getDatabaseName() != null) {
			if (getDatabaseName() == null) {
				result = -1;
			}
			else if (aMatch.getDatabaseName() == null) {
				result = 1;
			}
			else {
				result = getDatabaseName().compareTo(aMatch.getDatabaseName());
			}
			if (result != 0) {
				return result;
			}
		}
		if (getSignature() != null ||
			aMatch.getSignature() != null) {
			if (getSignature() == null) {
				result = -1;
			}
			else if (aMatch.getSignature() == null) {
				result = 1;
			}
			else {
				result = getSignature().compareTo(aMatch.getSignature());
			}
			if (result != 0) {
				return result;
			}
		}
		if (getMatchNote() != null ||
			aMatch.getMatchNote() != null) {
			if (getMatchNote() == null) {
				result = -1;
			}
			else if (aMatch.getMatchNote() == null) {
				result = 1;
			}
			else {
				result = getMatchNote().compareTo(aMatch.getMatchNote());
			}
			if (result != 0) {
				return result;
			}
		}

		return result;
	}

	/*
	 * Report view. A report keeps the person it is about here: the name in the database name, the
	 * notes in the match note and the address in the signature.
	 */
    public String getName() {
        return getDatabaseName();
    }
    public void setName(String name) {
        setDatabaseName(name);
    }
    public String getAgency() {
        return agency;
    }
    public void setAgency(String agency) {
        this.agency = agency;
    }
    public FileSignature getLocation() {
        return getSignature();
    }
    public void setLocation(FileSignature location) {
        setSignature(location);
    }
    public String getNotes() {
        return getMatchNote();
    }

    /**
     * True when nothing was entered: no name, no notes and no address part. Blank strings count
     * as nothing.
     */
    public boolean isEmpty() {
        FileSignature address = getSignature();
        boolean noAddress = address == null
            || (isBlank(address.getAddress()) && isBlank(address.getCity())
                && isBlank(address.getRegion()) && isBlank(address.getPostalCode())
                && isBlank(address.getPhoneNumber()));
        return isBlank(getName()) && isBlank(getNotes()) && noAddress;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
