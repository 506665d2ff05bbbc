/*
 * A payload-free ViewerEvent typed KEYHOLE_ADDED_EVENT unless another type string is passed.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class KeyholeAddedEvent extends AppEvent implements ViewerEvent {

    public static final String KEYHOLE_ADDED_EVENT = "KeyholeAddedEvent";

    public KeyholeAddedEvent() {
        this(KEYHOLE_ADDED_EVENT);
    }

    public KeyholeAddedEvent(String eventType) {
        super(eventType);
    }
}
