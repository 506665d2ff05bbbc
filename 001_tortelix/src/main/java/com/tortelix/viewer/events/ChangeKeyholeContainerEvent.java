/*
 * Carries a KeyholeContainer in a ViewerEvent, normally typed CHANGE_KEYHOLE_CONTAINER_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.KeyholeContainer;

public class ChangeKeyholeContainerEvent extends AppEvent implements ViewerEvent {

    public static final String CHANGE_KEYHOLE_CONTAINER_EVENT = "ChangeKeyholeContainerEvent";

    protected KeyholeContainer container;

    /**
     * Chains to the no-arg constructor first, which chains to the type-string constructor, so the
     * type is fixed before the container is stored.
     */
    public ChangeKeyholeContainerEvent(KeyholeContainer container) {
        this();
        setContainer(container);
    }

    public ChangeKeyholeContainerEvent() {
        this(CHANGE_KEYHOLE_CONTAINER_EVENT);
    }

    /**
     * Leaves container null until setContainer is called.
     */
    public ChangeKeyholeContainerEvent(String eventType) {
        super(eventType);
    }

    public void setContainer(KeyholeContainer container) {
        this.container = container;
    }

    public KeyholeContainer getContainer() {
        return container;
    }
}
