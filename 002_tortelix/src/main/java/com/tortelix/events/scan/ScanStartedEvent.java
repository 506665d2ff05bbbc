/*
 * Tells listeners that analysis of the located files has begun for one source. The source text is
 * fixed at construction and returned exactly as given.
 */
package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the scan engine when it starts to analyse the located files.
 */
public class ScanStartedEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanSubscriptionFileAnalyzedEvent";

    private final String source;

    /**
     * @param source what the scan reads (its folder; "" for the browser caches)
     */
    public ScanStartedEvent(String source) {
        super(EVENT_NAME);
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
