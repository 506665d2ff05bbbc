/*
 * Carries one int level under the topic in EVENT_NAME, where smaller values mean more output.
 */
package com.tortelix.crawler.events;

import com.tortelix.events.AppEvent;

/**
 * Sets how much the crawler writes to the crawl log: the log pane posts DEBUG when its debug box
 * is ticked and INFO when it is not. CrawlMonitor keeps the level for the crawler.
 */
public class LogLevelEvent extends AppEvent {

    public static final String EVENT_NAME = "CrawlerLogLevelEvent";

    /** Also log the pages and links that the crawl passes over, and why. */
    public static final int DEBUG = 1;

    /** Log the pages read and the images found. */
    public static final int INFO = 2;

    /**
     * Stored as given with no range check; CrawlMonitor treats any value at or below DEBUG as
     * debug, so 0 or a negative value also turns debug on.
     */
    private final int level;

    public LogLevelEvent(int level) {
        super(EVENT_NAME);
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
