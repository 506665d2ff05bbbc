/*
 * A payload-free AppEvent typed GET_EXTENDED_IMAGE_INFO_EVENT, not a ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class GetExtendedImageInfoEvent extends AppEvent {

    public static final String GET_EXTENDED_IMAGE_INFO_EVENT = "GetExtendedImageInfoEvent";

    public GetExtendedImageInfoEvent() {
        super(GET_EXTENDED_IMAGE_INFO_EVENT);
    }

}
