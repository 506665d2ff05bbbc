/*
 * Implemented by anything that subscribes on the EventBus, and called from the bus's pool worker
 * rather than from the thread that posted the event.
 */
package com.tortelix.eventbus;

import com.tortelix.events.AppEvent;

/**
 * Receives the events of the topics it subscribed to on the EventBus.
 */
public interface EventListener {

    void processEvent(AppEvent event);
}
