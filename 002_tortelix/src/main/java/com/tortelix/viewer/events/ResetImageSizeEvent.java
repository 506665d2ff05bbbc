/*
 * App event with no payload and no ViewerEvent marker, named RESET_IMAGE_SIZE_EVENT_NAME.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class ResetImageSizeEvent extends AppEvent {

	public static final String RESET_IMAGE_SIZE_EVENT_NAME = "ResetImageSizeEvent";

	public ResetImageSizeEvent() {
		super(RESET_IMAGE_SIZE_EVENT_NAME);
	}

}
