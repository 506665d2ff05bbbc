package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the scan engine when it starts to analyse the located files.
 */
public class ScanStartedEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanSubscriptionFileAnalyzedEvent";

    public ScanStartedEvent() {
        super(EVENT_NAME);
    }
}
