/*
 * Carries SeedLookupParameters for a seed lookup as a viewer event; with no setter, the parameters
 * are fixed at construction and returned as the same reference.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.SeedLookupParameters;

/**
 * Requests a lookup of the CrawlSeed described by the given
 * parameters.
 * 
 */
public class LookupSeedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "LookupSeedEvent";
	
	private SeedLookupParameters parameters;
	
	public LookupSeedEvent(SeedLookupParameters parameters)
	{
		super(EVENT_NAME);
		
		this.parameters = parameters;
	}
	
	public SeedLookupParameters getParameters()
	{
		return parameters;
	}

}
