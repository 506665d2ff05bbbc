/*
 * Announces, as a viewer event, the deletion of the seed identified by its URL string, which is
 * fixed at construction and returned unchanged.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

/**
 * Event captured related to deleting the given URL.
 * 
 */
public class SeedDeletedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "SeedDeletedEvent";
	
	private String seedUrl;
	
	public SeedDeletedEvent(String seedUrl)
	{
		super(EVENT_NAME);
		
		this.seedUrl = seedUrl;
	}
	
	public String getSeedUrl()
	{
		return seedUrl;
	}
	
	
}
