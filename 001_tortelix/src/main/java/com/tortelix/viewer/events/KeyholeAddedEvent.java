package com.tortelix.viewer.events;

import com.tortelix.events.Event;
import com.tortelix.events.EventMarker;

public class KeyholeAddedEvent extends Event implements EventMarker {

    public static final String KEYHOLE_ADDED_EVENT = "KeyholeAddedEvent";

    /**
     * Defaults the type. The String constructor lets callers send this event under another type.
     */
    public KeyholeAddedEvent() {
        this(KEYHOLE_ADDED_EVENT);
    }

    public KeyholeAddedEvent(String eventType) {
        super(eventType);
    }
}
