/*
 * Carries a seed categorization request through the application event system as a viewer event;
 * the constructor registers it under EVENT_NAME and stores the request, which getRequest returns
 * unchanged.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.SeedCategorizationRequest;

public class CategorizeSeedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "CategorizeSeedEvent";
	private SeedCategorizationRequest request;
	
	/**
	 * Constructor.
	 * 
	 * @param request
	 */
	public CategorizeSeedEvent(SeedCategorizationRequest request)
	{
		super(EVENT_NAME);

		this.request = request;
	}

	/**
	 * @return the request
	 */
	public SeedCategorizationRequest getRequest()
	{
		return request;
	}
}
