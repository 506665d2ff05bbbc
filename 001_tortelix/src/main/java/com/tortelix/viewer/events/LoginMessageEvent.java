/*
 * A payload-free AppEvent typed LOGIN_MESSAGE.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class LoginMessageEvent extends AppEvent {

    public static final String LOGIN_MESSAGE = "LoginMessage";

    public LoginMessageEvent() {
        super(LOGIN_MESSAGE);
    }
}
