package com.tortelix.viewer.events;

import com.tortelix.events.Event;

/**
 * Carries no data, so listeners act on the type alone.
 */
public class ThumbnailDeleteAllEvent extends Event {

    public static final String THUMBNAIL_DELETE_ALL_EVENT = "ThumbnailDeleteAllEvent";

    public ThumbnailDeleteAllEvent() {
        super(THUMBNAIL_DELETE_ALL_EVENT);
    }

}
