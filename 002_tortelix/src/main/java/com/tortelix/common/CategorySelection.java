/*
 * Holds one selected category id and a running count of update() calls. Every accessor is
 * synchronized on the instance, so the selection and the count stay consistent across threads.
 */
package com.tortelix.common;

import org.apache.log4j.Logger;

/**
 * The category that is selected, and a count of the items sent for it so far (for example the
 * images of the offline queue that are submitted again; update() is called once per item, from
 * any thread, and logs the count).
 */
public class CategorySelection {

    private static final Logger logger = Logger.getLogger(CategorySelection.class);

    private int selectedId;
    /**
     * Only grows, since nothing in this class resets it. The no-argument constructor leaves the
     * selected id at 0.
     */
    private int count;

    public CategorySelection() {
    }

    public CategorySelection(int selectedId) {
        this.selectedId = selectedId;
    }

    public synchronized void select(int categoryId) {
        selectedId = categoryId;
    }

    public synchronized int getSelectedId() {
        return selectedId;
    }

    public synchronized boolean isSelected(int categoryId) {
        return selectedId == categoryId;
    }

    public synchronized void update() {
        count++;
        logger.debug("Items sent: " + count);
    }
}
