/*
 * Base event holding one KeyholeContainer; the delete, save and update keyhole events extend it.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.KeyholeContainer;

/**
 * Defines no type constant of its own, so every constructor call must supply the type string.
 */
public class KeyholeContainerEvent extends AppEvent implements ViewerEvent {

    protected KeyholeContainer container;

    public KeyholeContainerEvent(String eventType, KeyholeContainer container) {
        super(eventType);
        setContainer(container);
    }

    public KeyholeContainer getContainer() {
        return container;
    }

    public void setContainer(KeyholeContainer container) {
        this.container = container;
    }
}
