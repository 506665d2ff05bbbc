package com.tortelix.protocol.requests;

import com.tortelix.protocol.responses.CrawlSeed;

import java.io.Serializable;
import java.util.List;

public class SeedCategorizationRequest extends Request implements Serializable {

	/**
	 * The seed list is kept by reference, so later changes by the caller show through.
	 */
	private List<CrawlSeed> m_crawlSeeds;
	private CrawlSeed m_linkingSeed;
	private String m_requesterId;
	private boolean m_shouldClearOnReturn;
	
	private static final long serialVersionUID = 4778522041107695641L;
	
	/**
	 * Normal constructor.
	 * @param linkingSeed The 'linking' seed that links to the destination seeds.
	 * @param crawlSeeds The destination seeds that the linking seed points to.
	 */
	public SeedCategorizationRequest( CrawlSeed linkingSeed, List<CrawlSeed> crawlSeeds ) { 
		// Neither constructor sets the request type, so it stays null unless set afterwards.
		m_crawlSeeds = crawlSeeds; 
		m_linkingSeed = linkingSeed;
	}
	
	/**
	 * Constructor for specific categorizations of seeds.
	 */
	public SeedCategorizationRequest( List<CrawlSeed> crawlSeeds ) {
		// This constructor leaves the linking seed null.
		m_crawlSeeds = crawlSeeds;
	}
	
	public void setRequesterId( String requesterId ) { m_requesterId = requesterId; }
	/**
	 * One-way flag: false until this is called, with no way to clear it.
	 */
	public void flagClearOnReturn( ) { m_shouldClearOnReturn = true; }
	public boolean shouldClearOnReturn() { return m_shouldClearOnReturn; }
	
	public String getRequesterId() { return m_requesterId; }
	
	public List<CrawlSeed> getCrawlSeeds() { return m_crawlSeeds; }
	public CrawlSeed getLinkingCrawlSeed() { return m_linkingSeed; }
	
}
