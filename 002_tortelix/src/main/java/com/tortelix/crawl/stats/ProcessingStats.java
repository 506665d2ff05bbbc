package com.tortelix.crawl.stats;

/**
 * Counts of the crawl in progress, shared by the crawler and the Controller. The count is the
 * number of images handed on for classification; -1 means nothing has been counted since the
 * last reset (the Controller resets it whenever a scan or crawl starts).
 */
public class ProcessingStats {

    private static final ProcessingStats instance = new ProcessingStats();

    private int count = -1;

    private int pages;

    private ProcessingStats() {
    }

    public static ProcessingStats getInstance() {
        return instance;
    }

    /**
     * Sets the image count; a negative value resets the page count as well.
     */
    public synchronized void setCount(int count) {
        this.count = count;
        if (count < 0) {
            pages = 0;
        }
    }

    public synchronized int getCount() {
        return count;
    }

    /**
     * Counts one more image; the first one after a reset counts as 1.
     */
    public synchronized int incrementCount() {
        if (count < 0) {
            count = 0;
        }
        return ++count;
    }

    public synchronized void incrementPages() {
        pages++;
    }

    public synchronized int getPages() {
        return pages;
    }
}
