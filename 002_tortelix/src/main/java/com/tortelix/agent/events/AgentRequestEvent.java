/*
 * Event-bus message carrying one ImageRequest under a fixed topic name; AgentController subscribes
 * to that name and answers with the file's bytes.
 */
package com.tortelix.agent.events;

import com.tortelix.events.AppEvent;
import com.tortelix.model.ImageRequest;

/**
 * Asks the agent for the bytes of an image file.
 */
public class AgentRequestEvent extends AppEvent {

    public static final String EVENT_NAME = "AgentRequestEvent";

    private final ImageRequest request;

    public AgentRequestEvent(ImageRequest request) {
        super(EVENT_NAME);
        this.request = request;
    }

    public ImageRequest getRequest() {
        return request;
    }
}
