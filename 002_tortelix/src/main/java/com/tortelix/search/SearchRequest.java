/*
 * Carries one URL string inside an AppEvent tagged with EVENT_NAME, so listeners can match on that
 * name and read the address.
 */
package com.tortelix.search;

import com.tortelix.events.AppEvent;

/**
 * Asks for an address to be opened in the browser.
 */
public class SearchRequest extends AppEvent {

    public static final String EVENT_NAME = "SearchRequest";

    private final String url;

    public SearchRequest(String url) {
        super(EVENT_NAME);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
