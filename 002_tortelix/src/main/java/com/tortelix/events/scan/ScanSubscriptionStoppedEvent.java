/*
 * Reports the end of a scan. The message holds the folder the scan ended on, and stopRequested
 * tells whether the end came from a stop request; both are fixed at construction.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the scan engine when a scan has stopped: the folder it ended on, and whether a stop was requested.
 */
public class ScanSubscriptionStoppedEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanSubscriptionQueryFinishedEvent";

    private final String message;
    private final boolean stopRequested;

    public ScanSubscriptionStoppedEvent(String message, boolean stopRequested) {
        super(EVENT_NAME);
        this.message = message;
        this.stopRequested = stopRequested;
    }

    public String getMessage() {
        return message;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }
}
