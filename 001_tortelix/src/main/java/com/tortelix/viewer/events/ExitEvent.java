/*
 * A payload-free ViewerEvent typed EXIT_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ExitEvent extends AppEvent implements ViewerEvent {

    public static final String EXIT_EVENT = "ExitEvent";

    public ExitEvent() {
        super(EXIT_EVENT);
    }

}
