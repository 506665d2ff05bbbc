/*
 * Holds a case number and an open flag; it can be copied through the copy constructor, which goes
 * through the setters, or through clone(), which makes a field-by-field shallow copy.
 */
package com.tortelix.protocol.requests;

import java.io.Serializable;

public class CaseInfo implements Cloneable, Serializable
{
	static final long serialVersionUID = 8949930605075553996L;
	protected String caseNumber;
	/**
	 * True when the case is open; getStatus and setStatus read and write it.
	 */
	protected boolean bCaseOpen;
	
	public CaseInfo ()
	{
		
	}
	
	public CaseInfo ( final String caseNumber, final boolean bCaseOpen )
	{
		setCaseNumber(caseNumber);
		setStatus( bCaseOpen);
	}
	
	/**
	 * Throws NullPointerException if caseInfo is null.
	 */
	public CaseInfo ( final CaseInfo caseInfo )
	{
		this( caseInfo.getCaseNumber(), caseInfo.getStatus() );
	}
	
	public String getCaseNumber()
	{
		return(caseNumber);
	}
	
	public void setCaseNumber( final String caseNumber )
	{
		this.caseNumber = caseNumber;
	}

	public boolean getStatus()
	{
		return bCaseOpen;
	}

	public void setStatus( final boolean caseOpen )
	{
		bCaseOpen = caseOpen;
	}
	
    /**
     * {@inheritDoc}
     *
     */
	@Override
    public Object clone() throws CloneNotSupportedException
    {
    	return(super.clone());
    }

	
}
