/*
 * App event with no payload and no ViewerEvent marker, identified only by
 * GET_EXTENDED_IMAGE_INFO_EVENT_NAME.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class GetExtendedImageInfoEvent extends AppEvent {

	public static final String GET_EXTENDED_IMAGE_INFO_EVENT_NAME = "GetExtendedImageInfoEvent";

	public GetExtendedImageInfoEvent() {
		super(GET_EXTENDED_IMAGE_INFO_EVENT_NAME);
	}

}
