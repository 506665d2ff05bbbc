package com.tortelix.viewer.events;

import com.tortelix.events.Event;
import com.tortelix.events.EventMarker;

/**
 * Carries no data, so listeners act on EXIT_EVENT alone.
 */
public class ExitEvent extends Event implements EventMarker {

    public static final String EXIT_EVENT = "ExitEvent";

    public ExitEvent() {
        super(EXIT_EVENT);
    }

}
