package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the agent when a scan starts, for the results handlers: counting starts again.
 */
public class AnalysisStartedEvent extends AppEvent {
	public static final String TOPIC = "ScanSubscriptionStartedEvent";

	public AnalysisStartedEvent() {
		super(TOPIC);
	}
}
