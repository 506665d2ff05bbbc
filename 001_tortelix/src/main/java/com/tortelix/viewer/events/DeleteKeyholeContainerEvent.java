/*
 * A KeyholeContainerEvent typed DELETE_KEYHOLE_CONTAINER by default; the container is held by the
 * superclass.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.KeyholeContainer;

public class DeleteKeyholeContainerEvent extends KeyholeContainerEvent implements ViewerEvent {

    public static final String DELETE_KEYHOLE_CONTAINER = "DeleteKeyholeContainer";

    public DeleteKeyholeContainerEvent(KeyholeContainer container) {
        this(DELETE_KEYHOLE_CONTAINER, container);
    }

    /**
     * Lets a caller reuse this class under a different type string.
     */
    public DeleteKeyholeContainerEvent(String eventType, KeyholeContainer container) {
        super(eventType, container);
    }
}
