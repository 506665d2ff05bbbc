/*
 * A payload-free viewer event; receiving it under EVENT_NAME is the whole signal.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class SortThumbsEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "SortThumbsEvent";

	public SortThumbsEvent()
	{
		super(EVENT_NAME);
	}
	
}
