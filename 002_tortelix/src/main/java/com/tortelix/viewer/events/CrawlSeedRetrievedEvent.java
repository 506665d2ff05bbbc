/*
 * Exposes a SeedLookupResponse to viewer listeners through four getters that delegate to the
 * stored response at call time rather than copying its values, so a null response makes each
 * getter throw NullPointerException.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.responses.CrawlSeed;
import com.tortelix.protocol.responses.SeedLookupResponse;

/**
 * Capture an event that signals that a CrawlSeed has been retrieved.
 * 
 */
public class CrawlSeedRetrievedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "CrawlSeedRetrievedEvent";
	private SeedLookupResponse response;
	
	/**
	 * Constructor.
	 * 
	 * @param response
	 */
	public CrawlSeedRetrievedEvent(SeedLookupResponse response)
	{
		super(EVENT_NAME);

		this.response = response;
	}

	public CrawlSeed getCrawlSeed()
	{
		return response.getCrawlSeed();
	}
	
	public String getRequester()
	{
		return response.getRequester();
	}
	
	public boolean isFound()
	{
		return response.wasFound();
	}
	
	/**
	 * Returns the URL the response reports it used for the lookup.
	 */
	public String getLookupUrl()
	{
		return response.getUrlUsedForLookup();
	}
}
