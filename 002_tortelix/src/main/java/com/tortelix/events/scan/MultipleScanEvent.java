/*
 * Holds one request to scan several roots: the list of roots, an int category filter and the
 * include-deleted flag, all fixed at construction. Each value is returned exactly as passed. The
 * list is not copied, so later changes made to it by its owner show through every getter.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;
import java.util.List;

/**
 * Asks for a scan of several roots (drives or browser caches), with the categories to hold on and whether deleted files are included.
 */
public class MultipleScanEvent extends AppEvent {

    public static final String EVENT_NAME = "StartMultipleScanEvent";

    private final List<String> roots;
    private final int categoryFilter;
    private final boolean includeDeleted;

    public MultipleScanEvent(List<String> roots, int categoryFilter, boolean includeDeleted) {
        super(EVENT_NAME);
        this.roots = roots;
        this.categoryFilter = categoryFilter;
        this.includeDeleted = includeDeleted;
    }

    public List<String> getRoots() {
        return roots;
    }

    public int getCategoryFilter() {
        return categoryFilter;
    }

    /**
     * Returns the same flag as isIncludeDeleted.
     */
    public boolean getMode() {
        return includeDeleted;
    }

    public boolean isIncludeDeleted() {
        return includeDeleted;
    }

    /** The roots to scan, in the raw form that ScanFinishedEvent carries on. */
    @SuppressWarnings("rawtypes")
    public List getResults() {
        return roots;
    }
}
