/*
 * Carries an order to stop the scan engine together with an int scan mode, set at construction and
 * returned unchanged by getScanMode.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the Controller to stop the scan engine.
 */
public class StopScanRequest extends AppEvent {

    public static final String EVENT_NAME = "StopScanRequest";

    private final int scanMode;

    public StopScanRequest(int scanMode) {
        super(EVENT_NAME);
        this.scanMode = scanMode;
    }

    public int getScanMode() {
        return scanMode;
    }
}
