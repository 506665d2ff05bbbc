/*
 * Names a scan by its id and the state it should end in: true pauses the scan and false resumes
 * it.
 */
package com.tortelix.events;

/**
 * Asks the scan engine to pause or resume a scan.
 */
public class ScanPauseRequest extends AppEvent {

    public static final String EVENT_NAME = "PauseScanEvent";

    private final int scanId;
    private final boolean paused;

    public ScanPauseRequest(int scanId, boolean paused) {
        super(EVENT_NAME);
        this.scanId = scanId;
        this.paused = paused;
    }

    public int getScanId() {
        return scanId;
    }

    public boolean isPaused() {
        return paused;
    }
}
