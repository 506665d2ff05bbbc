package com.tortelix.viewer.model;

import java.io.Serializable;

public class SignatureMatch implements Serializable, Comparable<SignatureMatch> {
	private static final long serialVersionUID = 4420933083575525171L;

	protected String databaseName;
    protected FileSignature signature;
    protected String matchNote;
    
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
}
