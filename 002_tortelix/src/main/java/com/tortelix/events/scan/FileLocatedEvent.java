/*
 * Carries the folder, the file name and the running count of one located file under the topic in
 * EVENT_NAME; the fields are final, so each event is a fixed snapshot.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the scan engine for each file its locator accepts: the folder, the file name and the count so far.
 */
public class FileLocatedEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanSubscriptionFileLocatedEvent";

    private final String path;
    private final String fileName;
    private final int count;

    public FileLocatedEvent(String path, String fileName, int count) {
        super(EVENT_NAME);
        this.path = path;
        this.fileName = fileName;
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    /** The number of files located so far in this scan, this one included. */
    public int getCount() {
        // Counts from 1: the first file located carries 1 and the tenth carries 10.
        return count;
    }
}
