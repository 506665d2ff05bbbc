/*
 * Viewer event with no payload; the no-argument constructor uses KEYHOLE_ADDED_EVENT_NAME, while
 * the String constructor accepts any other name.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class KeyholeAddedEvent extends AppEvent implements ViewerEvent {

	public static final String KEYHOLE_ADDED_EVENT_NAME = "KeyholeAddedEvent";

	public KeyholeAddedEvent() {
		this(KEYHOLE_ADDED_EVENT_NAME);
	}

	public KeyholeAddedEvent(String eventName) {
		super(eventName);
	}

}
