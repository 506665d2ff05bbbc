package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.responses.CrawlSeed;

/**
 * Capture an event that signals that a crawl was started for a CrawlSeed.
 * 
 */
public class CrawlStartedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "CrawlStartedEvent";
	/**
	 * Stored as given, possibly null, and has no setter, so it stays fixed after construction.
	 */
	private CrawlSeed seed;
	
	/**
	 * Constructor.
	 * 
	 * @param seed
	 */
	public CrawlStartedEvent(CrawlSeed seed)
	{
		super(EVENT_NAME);

		this.seed = seed;
	}

	/**
	 * @return the seed
	 */
	public CrawlSeed getSeed()
	{
		return seed;
	}

}
