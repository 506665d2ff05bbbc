package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted when a scan or a crawl has run out of files to locate; state is the engine's end state (0 when it ran to its end).
 */
public class CrawlStateEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanSubscriptionLocatorFinishedEvent";

    private final int state;

    public CrawlStateEvent(int state) {
        super(EVENT_NAME);
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
