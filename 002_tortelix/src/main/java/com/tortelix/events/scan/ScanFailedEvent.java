/*
 * Carries a stop request with an int code that is set at construction and returned unchanged by
 * getStopCode.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Asks the Controller to stop the running scan.
 */
public class ScanFailedEvent extends AppEvent {

    public static final String EVENT_NAME = "StopScanEvent";

    private final int stopCode;

    public ScanFailedEvent(int stopCode) {
        super(EVENT_NAME);
        this.stopCode = stopCode;
    }

    public int getStopCode() {
        return stopCode;
    }
}
