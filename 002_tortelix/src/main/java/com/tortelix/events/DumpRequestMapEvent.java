/*
 * Carries no data; only its topic, given in EVENT_NAME, matters to listeners.
 */
package com.tortelix.events;


/**
 * Asks the results handler to log its waiting lookups.
 */
public class DumpRequestMapEvent extends AppEvent {

    public static final String EVENT_NAME = "DebugEvent";

    public DumpRequestMapEvent() {
        super(EVENT_NAME);
    }
}
