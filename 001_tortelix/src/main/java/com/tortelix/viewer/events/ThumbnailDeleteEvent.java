package com.tortelix.viewer.events;

import com.tortelix.events.Event;
import com.tortelix.events.EventMarker;

/**
 * Carries no index or image, so the event itself does not say which thumbnail to delete.
 */
public class ThumbnailDeleteEvent extends Event implements EventMarker {

    public static final String THUMBNAIL_DELETE_EVENT = "ThumbnailDeleteEvent";

    public ThumbnailDeleteEvent() {
        super(THUMBNAIL_DELETE_EVENT);
    }
}
