/*
 * Carries a started scan's int id and its agent flag, both fixed at construction and returned
 * unchanged by the getters.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the scan engine when a scan starts: the scan's id and whether the agent is enabled.
 */
public class ScanModeChangedEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanSubscriptionStartedEvent";

    /**
     * The id is not checked, so any int, negative ones included, passes through.
     */
    private final int scanId;
    private final boolean agentEnabled;

    public ScanModeChangedEvent(int scanId, boolean agentEnabled) {
        super(EVENT_NAME);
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
