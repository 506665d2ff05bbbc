/*
 * Carries no data; its topic in EVENT_NAME differs from SubscriptionEvent's, so the two events
 * reach separate listeners.
 */
package com.tortelix.events;


/**
 * A second scan subscription notice that needs no handling.
 */
public class SubscriptionEvent2 extends AppEvent {

    public static final String EVENT_NAME = "SubscriptionEvent2";

    public SubscriptionEvent2() {
        super(EVENT_NAME);
    }
}
