/*
 * Carries a domain, a requester and a strict flag for one seed lookup.
 */
package com.tortelix.protocol.requests;

import java.io.Serializable;

public class SeedLookupParameters implements Serializable {

	private String m_domain;
	private String m_requester;
	private boolean m_strict;
	
	private static final long serialVersionUID = 6349897675892410051L;
	
	/**
	 * All three fields are set only here and have no setters, so they stay fixed after
	 * construction.
	 */
	public SeedLookupParameters( String domain, String requester, boolean strict ) { m_domain = domain; m_requester = requester; m_strict = strict; }
	public String getDomain() { return m_domain; } 
	public String getRequester() { return m_requester; }
	public boolean strictDesired() { return m_strict; }

}
