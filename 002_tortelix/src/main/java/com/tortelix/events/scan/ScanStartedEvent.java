package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the agent when its analyzers start on a scan's files: the status bar is cleared.
 */
public class ScanStartedEvent extends AppEvent {
	public static final String TOPIC = "ScanSubscriptionFileAnalyzedEvent";

	public ScanStartedEvent() {
		super(TOPIC);
	}
}
