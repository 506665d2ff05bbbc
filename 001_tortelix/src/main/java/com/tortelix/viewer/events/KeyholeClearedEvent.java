package com.tortelix.viewer.events;

import com.tortelix.events.Event;
import com.tortelix.events.EventMarker;

public class KeyholeClearedEvent extends Event implements EventMarker {

    public static final String KEYHOLE_CLEARED_EVENT = "KeyholeClearedEvent";

    /**
     * Defaults the type. The String constructor allows the event to be sent under another type.
     */
    public KeyholeClearedEvent() {
        this(KEYHOLE_CLEARED_EVENT);
    }

    public KeyholeClearedEvent(String eventType) {
        super(eventType);
    }
}
