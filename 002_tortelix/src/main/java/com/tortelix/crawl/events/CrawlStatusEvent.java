/*
 * Carries one crawl status line over the bus under the topic in EVENT_NAME, pairing a text with
 * one of the status codes below, and listeners branch on getStatus() to decide where the text
 * goes. Both fields are final, so one posted event reads the same to every listener.
 */
package com.tortelix.crawl.events;

import com.tortelix.events.AppEvent;

/**
 * A line of news from a crawl, for the Crawler pane's status field and the crawl log. The text is
 * a message or the URL it is about (status 5 carries the URL being crawled). The status tells the
 * panes what to do with it: CrawlerPanel shows every status but 100 and resets itself on -99;
 * CrawlLogPanel puts status 5 in its URL label and appends every other one to the log.
 * The Controller also posts the manager's errors on the seed commands with their error code.
 */
public class CrawlStatusEvent extends AppEvent {

    /**
     * Listeners must subscribe with this constant, because the topic is not the class's simple
     * name, and subscribing by the class name would receive nothing.
     */
    public static final String EVENT_NAME = "CrawlerMessageEvent";

    /** An error or notice that both panes show. */
    public static final int ERROR = 0;

    /** A notice about the crawl as a whole (robots.txt, login, crawl-trap limit), shown by both panes. */
    public static final int NOTICE = 1;

    /** The URL being crawled. */
    public static final int CRAWLING = 5;

    /** A line for the crawl log only (pages read, images found, pages skipped). */
    public static final int LOG = 100;

    /** The crawl has ended (finished, stopped or failed); the text says how. */
    public static final int FINISHED = -99;

    private final String message;

    private final int status;

    public CrawlStatusEvent(String message, int status) {
        super(EVENT_NAME);
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The same text as getMessage(): for status 5 it is the URL being crawled, for the others the
     * line the log shows.
     */
    public String getUrl() {
        // Returns the message field itself, since no separate URL is stored, so a status 5 event
        // must be built with the URL as its text.
        return message;
    }

    public int getStatus() {
        return status;
    }
}
