/*
 * Carries a boolean scan-mode value in a ViewerEvent typed SCAN_MODE_CHANGE_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ScanModeChangeEvent extends AppEvent implements ViewerEvent {

    public static final String SCAN_MODE_CHANGE_EVENT = "ScanModeChangeEvent";

    /**
     * Holds the requested mode, not a toggle: the constructor argument is stored as given, and the
     * setter can replace it.
     */
    private boolean scanMode;

    public ScanModeChangeEvent(boolean scanMode) {
        super(SCAN_MODE_CHANGE_EVENT);
        setScanMode(scanMode);
    }

    public boolean getScanMode() {
        return scanMode;
    }

    public void setScanMode(boolean scanMode) {
        this.scanMode = scanMode;
    }
}
