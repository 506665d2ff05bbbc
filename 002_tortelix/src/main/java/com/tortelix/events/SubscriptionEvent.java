/*
 * Carries no data and exists only for its topic, given in EVENT_NAME.
 */
package com.tortelix.events;


/**
 * A scan subscription notice that needs no handling.
 */
public class SubscriptionEvent extends AppEvent {

    public static final String EVENT_NAME = "SubscriptionEvent";

    public SubscriptionEvent() {
        super(EVENT_NAME);
    }
}
