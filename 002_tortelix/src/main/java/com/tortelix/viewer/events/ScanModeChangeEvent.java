/*
 * Viewer event carrying one boolean scan mode; the constructor copies it in through setScanMode,
 * and isScanMode reads it back.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ScanModeChangeEvent extends AppEvent implements ViewerEvent {

	public static final String SCAN_MODE_CHANGE_EVENT_NAME = "ScanModeChangeEvent";

	private boolean scanMode;

	public ScanModeChangeEvent(boolean scanMode) {
		super(SCAN_MODE_CHANGE_EVENT_NAME);
		this.setScanMode(scanMode);
	}

	public boolean isScanMode() {
		return scanMode;
	}

	public void setScanMode(boolean scanMode) {
		this.scanMode = scanMode;
	}

}
