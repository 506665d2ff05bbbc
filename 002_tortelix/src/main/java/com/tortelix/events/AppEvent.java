/*
 * Holds the topic name that EventBus routes by: the no-argument constructor uses the class's
 * simple name, and the other constructor takes the name it is given.
 */
package com.tortelix.events;

/**
 * Base of every event that travels on the EventBus. The event's name is its topic: the bus hands
 * it to the listeners that subscribed to that name.
 */
public abstract class AppEvent {

    private String eventName;

    public AppEvent() {
        this.eventName = getClass().getSimpleName();
    }

    public AppEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Changing the name before the bus delivers the event changes which listeners receive it.
     */
    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String toString() {
        return eventName;
    }
}
