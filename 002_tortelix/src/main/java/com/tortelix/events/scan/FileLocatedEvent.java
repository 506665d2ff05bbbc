package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the scan engine for each file its locator accepts: the folder and the file name.
 */
public class FileLocatedEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanSubscriptionFileLocatedEvent";

    private final String path;
    private final String fileName;

    public FileLocatedEvent(String path, String fileName) {
        super(EVENT_NAME);
        this.path = path;
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }
}
