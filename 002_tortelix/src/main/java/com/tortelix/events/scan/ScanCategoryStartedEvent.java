/*
 * Tells the scan engine which single target to scan, with a count; both are fixed at construction.
 * getCategoryName and getPath return the same stored target.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the Controller once it has accepted a scan of one target: the scan engine scans it.
 */
public class ScanCategoryStartedEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanPathEvent";

    private final String categoryName;
    private final int count;

    public ScanCategoryStartedEvent(String categoryName, int count) {
        super(EVENT_NAME);
        this.categoryName = categoryName;
        this.count = count;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getPath() {
        return categoryName;
    }

    /**
     * The count is returned as passed in; nothing here checks it.
     */
    public int getCount() {
        return count;
    }
}
