/*
 * Payload-free viewer event whose only content is its fixed name, CLEAR_ALL_EVENT_NAME.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ClearAllEvent extends AppEvent implements ViewerEvent {

	public static final String CLEAR_ALL_EVENT_NAME = "ClearAllEvent";

	public ClearAllEvent() {
		super(CLEAR_ALL_EVENT_NAME);
	}

}
