/*
 * Carries the roots to scan and the include-deleted flag. The wildcard list accepts the raw list
 * that MultipleScanEvent.getResults returns, and it is kept as passed, not copied.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;
import java.util.List;

/**
 * Posted by the Controller once it has accepted a scan of several roots: the scan engine scans them.
 */
public class ScanFinishedEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanRootsEvent";

    private final List<?> roots;
    private final boolean includeDeleted;

    public ScanFinishedEvent(List<?> roots, boolean includeDeleted) {
        super(EVENT_NAME);
        this.roots = roots;
        this.includeDeleted = includeDeleted;
    }

    public List<?> getRoots() {
        return roots;
    }

    public boolean isIncludeDeleted() {
        return includeDeleted;
    }
}
