package com.tortelix.viewer.events;

import com.tortelix.events.Event;

/**
 * Carries no images, unlike ExtractImagesRequestEvent, which holds the images to extract.
 */
public class ExtractImagesEvent extends Event {

    public static final String EXTRACT_IMAGES_EVENT = "ExtractImagesEvent";

    public ExtractImagesEvent() {
        super(EXTRACT_IMAGES_EVENT);
    }

}
