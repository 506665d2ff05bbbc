/*
 * Viewer event with no payload, identified solely by EXIT_EVENT_NAME.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ExitEvent extends AppEvent implements ViewerEvent {

	public static final String EXIT_EVENT_NAME = "ExitEvent";

	public ExitEvent() {
		super(EXIT_EVENT_NAME);
	}

}
