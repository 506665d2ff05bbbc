/*
 * Payload-free app event named LOGIN_MESSAGE_NAME; it is not marked as a ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class LoginMessage extends AppEvent {

	public static final String LOGIN_MESSAGE_NAME = "LoginMessage";

	public LoginMessage() {
		super(LOGIN_MESSAGE_NAME);
	}

}
