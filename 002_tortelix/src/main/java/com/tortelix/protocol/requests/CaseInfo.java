package com.tortelix.protocol.requests;

import java.io.Serializable;

/**
 * clone is shallow, which here shares only the immutable case number string.
 */
public class CaseInfo implements Cloneable, Serializable {
	/** case number associated with given case */
	protected String caseNumber;
	/** boolean to designate if the case is open, or closed */
	protected boolean bCaseOpen;

	private static final long serialVersionUID = 519360212805272921L;

	public CaseInfo() {

	}

	public CaseInfo(String caseNumber, boolean bCaseOpen) {
		setCaseNumber(caseNumber);
		setStatus(bCaseOpen);
	}
	
	/**
	 * Copies field by field; a null argument throws NullPointerException.
	 */
	public CaseInfo(CaseInfo caseInfo) {
		this(caseInfo.getCaseNumber(), caseInfo.getStatus());
	}

	/**
	 * Get the case number associated with this case
	 * 
	 * @return case number to get
	 */
	public String getCaseNumber() {
		return caseNumber;
	}

	/**
	 * sets the case number associated with this case
	 * 
	 * @param caseNumber
	 *           -- case number to set
	 */
	public void setCaseNumber(String caseNumber) {
		this.caseNumber = caseNumber;
	}

	/**
	 * gets the status of this case
	 * 
	 * @return open or closed status to get.
	 */
	public boolean getStatus() {
		return bCaseOpen;
	}

	/**
	 * sets the status of this case
	 * 
	 * @param caseOpen
	 *           -- to set
	 */
	
	public void setStatus(boolean caseOpen) {
		bCaseOpen = caseOpen;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
