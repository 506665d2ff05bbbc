/*
 * Payload-free app event named LOGOUT_MESSAGE_NAME; it is not marked as a ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class LogoutMessage extends AppEvent {

	public static final String LOGOUT_MESSAGE_NAME = "LogoutMessage";

	public LogoutMessage() {
		super(LOGOUT_MESSAGE_NAME);
	}

}
