/*
 * A KeyholeContainerEvent with only a two-argument constructor.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.KeyholeContainer;

public class UpdateKeyholeContainerEvent extends KeyholeContainerEvent implements ViewerEvent {

    public static final String UPDATE_KEYHOLE_CONTAINER = "UpdateKeyholeContainer";

    /**
     * UPDATE_KEYHOLE_CONTAINER is not applied automatically, so callers must pass it explicitly.
     */
    public UpdateKeyholeContainerEvent(String eventType, KeyholeContainer container) {
        super(eventType, container);
    }
}
