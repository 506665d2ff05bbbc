/*
 * Viewer event with no payload, known to receivers only through MIME_TYPES_REQUEST_EVENT_NAME.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class MimeTypesRequestEvent extends AppEvent implements ViewerEvent {

	public static final String MIME_TYPES_REQUEST_EVENT_NAME = "MimeTypesRequestEvent";

	public MimeTypesRequestEvent() {
		super(MIME_TYPES_REQUEST_EVENT_NAME);
	}
}
