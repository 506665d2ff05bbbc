/*
 * Wraps one StreamFileResponse under the topic in EVENT_NAME, holding a reference to it, so every
 * listener shares the same response object.
 */
package com.tortelix.events;

import com.tortelix.model.StreamFileResponse;

/**
 * Posted by the agent with the bytes of a requested image file.
 */
public class StreamFileResponseEvent extends AppEvent {

    public static final String EVENT_NAME = "StreamFileResponseEvent";

    private final StreamFileResponse response;

    public StreamFileResponseEvent(StreamFileResponse response) {
        super(EVENT_NAME);
        this.response = response;
    }

    public StreamFileResponse getResponse() {
        return response;
    }
}
