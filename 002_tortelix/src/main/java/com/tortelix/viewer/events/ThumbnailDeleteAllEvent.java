/*
 * Carries no data beyond EVENT_NAME, so a receiver must decide from its own state which images are
 * affected.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

/**
 * Delete all images currently in view.
 * 
 */
public class ThumbnailDeleteAllEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "ThumbnailDeleteAllEvent";

	public ThumbnailDeleteAllEvent()
	{
		super(EVENT_NAME);
	}

}
