/*
 * Carries the name of one image the scan engine has analysed; the name is fixed when the event is
 * built and read back through getImageName.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the scan engine for each image it has analysed.
 */
public class ImageLocatedEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanSubscriptionImageAnalyzedEvent";

    private final String imageName;

    public ImageLocatedEvent(String imageName) {
        super(EVENT_NAME);
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }
}
