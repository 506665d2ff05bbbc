package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the agent when a scan starts: the scan's id (which the toolbar's pause and stop
 * requests carry) and whether the agent is enabled.
 */
public class ScanModeChangedEvent extends AppEvent {
	public static final String TOPIC = "ScanSubscriptionStartedEvent";

	private final int scanId;
	private final boolean agentEnabled;

	public ScanModeChangedEvent(int scanId, boolean agentEnabled) {
		super(TOPIC);
		this.scanId = scanId;
		this.agentEnabled = agentEnabled;
	}

	public int getScanId() {
		return scanId;
	}

	public boolean isAgentEnabled() {
		return agentEnabled;
	}
}
