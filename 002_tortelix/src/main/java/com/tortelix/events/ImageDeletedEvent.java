/*
 * Carries no data, so listeners learn only that a deletion happened, not which one.
 */
package com.tortelix.events;


/**
 * Posted when the manager has deleted a submission.
 */
public class ImageDeletedEvent extends AppEvent {

    public static final String EVENT_NAME = "ImageDeletedEvent";

    public ImageDeletedEvent() {
        super(EVENT_NAME);
    }
}
