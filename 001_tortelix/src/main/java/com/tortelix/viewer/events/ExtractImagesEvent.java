/*
 * A payload-free AppEvent typed EXTRACT_IMAGES_EVENT, not marked as a ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class ExtractImagesEvent extends AppEvent {

    public static final String EXTRACT_IMAGES_EVENT = "ExtractImagesEvent";

    public ExtractImagesEvent() {
        super(EXTRACT_IMAGES_EVENT);
    }

}
