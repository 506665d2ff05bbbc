/*
 * Viewer event with no payload; receivers recognise it only by THUMBNAIL_DELETE_EVENT_NAME, given
 * to the superclass.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ThumbnailDeleteEvent extends AppEvent implements ViewerEvent {

	public static final String THUMBNAIL_DELETE_EVENT_NAME = "ThumbnailDeleteEvent";

	public ThumbnailDeleteEvent() {
		super(THUMBNAIL_DELETE_EVENT_NAME);
	}

}
