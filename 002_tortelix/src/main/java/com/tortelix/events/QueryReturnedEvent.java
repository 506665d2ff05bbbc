/*
 * Pairs a scan result with the id of the request it answers, under the topic in EVENT_NAME, so a
 * listener can match the answer to its waiting lookup.
 */
package com.tortelix.events;

import com.tortelix.scan.ScanResult;

/**
 * Posted when an analysed image has its lookup answer, from the cache or the manager.
 */
public class QueryReturnedEvent extends AppEvent {

    public static final String EVENT_NAME = "ImageSignatureEvent";

    private final ScanResult result;
    private final int requestId;

    public QueryReturnedEvent(ScanResult result, int requestId) {
        super(EVENT_NAME);
        this.result = result;
        this.requestId = requestId;
    }

    public ScanResult getResult() {
        return result;
    }

    public int getRequestId() {
        return requestId;
    }
}
