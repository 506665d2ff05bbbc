/*
 * A payload-free ViewerEvent typed KEYHOLE_CLEARED_EVENT by default; a second constructor accepts
 * any type string.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class KeyholeClearedEvent extends AppEvent implements ViewerEvent {

    public static final String KEYHOLE_CLEARED_EVENT = "KeyholeClearedEvent";

    public KeyholeClearedEvent() {
        this(KEYHOLE_CLEARED_EVENT);
    }

    public KeyholeClearedEvent(String eventType) {
        super(eventType);
    }
}
