/*
 * A KeyholeContainerEvent typed SAVE_KEYHOLE_EVENT by default; the second constructor lets the
 * caller choose the type string.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.KeyholeContainer;

public class SaveKeyholeEvent extends KeyholeContainerEvent implements ViewerEvent {

    public static final String SAVE_KEYHOLE_EVENT = "SaveKeyholeEvent";

    public SaveKeyholeEvent(KeyholeContainer container) {
        super(SAVE_KEYHOLE_EVENT, container);
    }

    public SaveKeyholeEvent(String eventType, KeyholeContainer container) {
        super(eventType, container);
    }
}
