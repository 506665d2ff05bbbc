/*
 * Viewer event carrying one MimeTypes object, fixed at construction because there is no setter;
 * getMimeTypes hands back that same reference.
 */
package com.tortelix.viewer.events;

import com.tortelix.common.MimeTypes;
import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class MimeTypesResponseEvent extends AppEvent implements ViewerEvent {

	public static final String MIME_TYPES_RESPONSE_EVENT_NAME = "MimeTypesResponseEvent";

	private MimeTypes mimeTypes;

	public MimeTypesResponseEvent(MimeTypes types) {
		super(MIME_TYPES_RESPONSE_EVENT_NAME);
		this.mimeTypes = types;
	}

	public MimeTypes getMimeTypes() {
		return this.mimeTypes;
	}
}
