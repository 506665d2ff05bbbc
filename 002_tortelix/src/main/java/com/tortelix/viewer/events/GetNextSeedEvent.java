package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

/**
 * Utility event class used to tell the client that the user
 * has requested the next or previous crawl seed.
 * 
 */
public class GetNextSeedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "GetNextSeedEvent";
	
	private boolean forward;
	private boolean backward;
	
	/**
	 * Both directions start false.
	 */
	public GetNextSeedEvent()
	{
		super(EVENT_NAME);
	}
	
	public GetNextSeedEvent(boolean forward, boolean backward)
	{
		super(EVENT_NAME);
		this.forward = forward;
		this.backward = backward;
	}
	
	/**
	 * The request methods leave exactly one direction set, while the two-argument constructor
	 * accepts both as true.
	 */
	public void requestForward()
	{
		if (backward)
		{
			backward = false;
		}
		forward = true;
	}
	
	public boolean isForward()
	{
		return forward;
	}

	public void requestBackward()
	{
		if (forward)
		{
			forward = false;
		}
		backward = true;
	}

	public boolean isBackward()
	{
		return backward;
	}

}
