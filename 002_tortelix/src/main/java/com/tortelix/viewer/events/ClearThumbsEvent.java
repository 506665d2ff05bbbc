/*
 * Viewer event with no payload; receivers can tell it apart only by CLEAR_THUMBS_EVENT_NAME, given
 * to the superclass.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ClearThumbsEvent extends AppEvent implements ViewerEvent {

	public static final String CLEAR_THUMBS_EVENT_NAME = "ClearThumbsEvent";

	public ClearThumbsEvent() {
		super(CLEAR_THUMBS_EVENT_NAME);
	}

}
