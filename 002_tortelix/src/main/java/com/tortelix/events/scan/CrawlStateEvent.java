/*
 * Carries one int state under the topic in EVENT_NAME: the image count for a scan and 0 for a
 * crawl, so a scan with no images looks the same as an ended crawl.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted when a scan or a crawl has ended: by the results handler when every analysed image of a
 * scan has its lookup answer (state = the number of images), and by the crawler pane when a crawl
 * ends (0).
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
