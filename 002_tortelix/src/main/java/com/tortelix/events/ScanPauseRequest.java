package com.tortelix.events;

/**
 * Pauses (paused true) or resumes the scan with the given id.
 */
public class ScanPauseRequest extends AppEvent {
	public static final String TOPIC = "PauseScanEvent";

	private final int scanId;
	private final boolean paused;

	public ScanPauseRequest(int scanId, boolean paused) {
		super(TOPIC);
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
