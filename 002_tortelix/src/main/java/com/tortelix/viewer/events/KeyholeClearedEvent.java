/*
 * Signals, as a viewer event with no payload, that the keyhole was cleared; the name constructor
 * lets subclasses replace EVENT_NAME.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class KeyholeClearedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "KeyholeClearedEvent";

	public KeyholeClearedEvent()
	{
		this(EVENT_NAME);
	}

	public KeyholeClearedEvent(String eventName)
	{
		super(eventName);
	}
	
	

}
