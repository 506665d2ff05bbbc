package com.tortelix.common;

import org.apache.log4j.Logger;

/**
 * Counts the items a batch has sent so far (for example the images of the offline queue that
 * are submitted again) and logs the count. update() is called once per item, from any thread.
 */
public class CategorySelection {

    private static final Logger logger = Logger.getLogger(CategorySelection.class);

    private int count;

    public synchronized void update() {
        count++;
        logger.debug("Items sent: " + count);
    }
}
