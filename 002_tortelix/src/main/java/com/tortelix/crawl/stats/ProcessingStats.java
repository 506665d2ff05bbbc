/*
 * Holds one shared count in a single eagerly built instance, and setCount is synchronized so that
 * crawler and Controller threads can both write it.
 */
package com.tortelix.crawl.stats;

/**
 * Counts of the crawl in progress, shared by the crawler and the Controller. The count is the
 * number of images handed on for classification; -1 means nothing has been counted since the
 * last reset (the Controller resets it whenever a scan or crawl starts).
 */
public class ProcessingStats {

    private static final ProcessingStats instance = new ProcessingStats();

    private int count = -1;

    private ProcessingStats() {
    }

    public static ProcessingStats getInstance() {
        return instance;
    }

    /**
     * Overwrites the count rather than adding to it, so passing -1 puts it back in the unset
     * state.
     */
    public synchronized void setCount(int count) {
        this.count = count;
    }
}
