/*
 * Holds one request to scan a single target: the target, an int category filter passed through
 * unchanged and a scan-request flag, all fixed at construction.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Asks for a scan of one target (a folder, or the crawler's name for a crawl), with the categories to hold on.
 */
public class ProgressEvent extends AppEvent {

    public static final String EVENT_NAME = "StartScanMessageEvent";

    /**
     * Holds the target to scan, such as a folder or the crawler's name, and getCategoryName
     * returns it unchanged.
     */
    private final String categoryName;
    private final int categoryFilter;
    private final boolean scanRequest;

    public ProgressEvent(String categoryName, int categoryFilter, boolean scanRequest) {
        super(EVENT_NAME);
        this.categoryName = categoryName;
        this.categoryFilter = categoryFilter;
        this.scanRequest = scanRequest;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryFilter() {
        return categoryFilter;
    }

    public boolean isScanRequest() {
        return scanRequest;
    }

    /** The number of files known when the request is made: none yet. */
    public int getCount() {
        return 0;
    }
}
