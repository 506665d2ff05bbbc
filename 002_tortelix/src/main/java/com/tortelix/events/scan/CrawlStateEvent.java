package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * The state of the crawler pane's crawl. The pane posts 0 when a crawl has ended; the Controller
 * then ends the scan it marked as running when the crawl started (setScanning(false), and any
 * delete request held back during the crawl is carried out) and hands the state to the window.
 * The topic is the one the Controller subscribes to for the end of locating.
 */
public class CrawlStateEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanSubscriptionLocatorFinishedEvent";

    /** No crawl running. */
    public static final int IDLE = 0;

    private final int state;

    public CrawlStateEvent(int state) {
        super(EVENT_NAME);
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
