/*
 * Delivers a retrieved KeywordConfiguration to listeners as a viewer event. The constructor stores
 * it through setConfiguration and holds it by reference, so changes a listener makes to it are
 * seen by every other holder.
 */
package com.tortelix.viewer.events;

import com.tortelix.common.KeywordConfiguration;
import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

/**
 * Captures retrieved keyword configuration information.
 * 
 */
public class KeywordsRetrievedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "KeywordsRetrievedEvent";

	private KeywordConfiguration configuration;
	
	public KeywordsRetrievedEvent(KeywordConfiguration config)
	{
		super(EVENT_NAME);

		setConfiguration(config);
	}

	public KeywordConfiguration getConfiguration()
	{
		return configuration;
	}

	public void setConfiguration(KeywordConfiguration configuration)
	{
		this.configuration = configuration;
	}
	
}
