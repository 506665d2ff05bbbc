/*
 * Holds a scan's base folder and its start and stop times, fixed at construction; ScanSession
 * writes and reads these as the first two lines of a session log.
 */
package com.tortelix.scan;

/**
 * When and where a scan ran: the folder it started from and its start and stop times in epoch
 * milliseconds.
 */
public class ScanTiming {

	private final String baseDirectory;
	private final long startTime;
	private final long stopTime;

	public ScanTiming(String baseDirectory, long startTime, long stopTime) {
		this.baseDirectory = baseDirectory;
		this.startTime = startTime;
		this.stopTime = stopTime;
	}

	public String getBaseDirectory() {
		return baseDirectory;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	/**
	 * Stop time minus start time, in milliseconds.
	 */
	public long getElapsedTime() {
		// Negative when the stop time is earlier than the start time; nothing checks this.
		return stopTime - startTime;
	}
}
