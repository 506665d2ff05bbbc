package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the agent when a scan has ended: the message is the folder (or first root) scanned,
 * and stopRequested tells a scan that was stopped from one that ran to its end.
 */
public class ScanSubscriptionStoppedEvent extends AppEvent {
	public static final String TOPIC = "ScanSubscriptionQueryFinishedEvent";

	private final String message;
	private final boolean stopRequested;

	public ScanSubscriptionStoppedEvent(String message, boolean stopRequested) {
		super(TOPIC);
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
