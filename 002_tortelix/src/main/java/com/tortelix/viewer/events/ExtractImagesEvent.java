/*
 * Plain app event with no payload; unlike many events here it does not implement ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class ExtractImagesEvent extends AppEvent {

	public static final String EXTRACT_IMAGES_EVENT_NAME = "ExtractImagesEvent";

	public ExtractImagesEvent() {
		super(EXTRACT_IMAGES_EVENT_NAME);
	}

}
