package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Asks for a scan of one target (a folder, or the crawler's name for a crawl), with the categories to hold on.
 */
public class ProgressEvent extends AppEvent {

    public static final String EVENT_NAME = "StartScanMessageEvent";

    private final String categoryName;
    private final int categoryFilter;
    private final boolean newScan;

    public ProgressEvent(String categoryName, int categoryFilter, boolean newScan) {
        super(EVENT_NAME);
        this.categoryName = categoryName;
        this.categoryFilter = categoryFilter;
        this.newScan = newScan;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public int getCategoryFilter() {
        return categoryFilter;
    }

    public boolean isNewScan() {
        return newScan;
    }

    /** The number of files known when the request is made: none yet. */
    public int getCount() {
        return 0;
    }
}
