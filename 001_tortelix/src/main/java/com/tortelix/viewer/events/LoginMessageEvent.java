package com.tortelix.viewer.events;

import com.tortelix.events.Event;

/**
 * Carries no data, so listeners match on LOGIN_MESSAGE alone.
 */
public class LoginMessageEvent extends Event {

    public static final String LOGIN_MESSAGE = "LoginMessage";

    public LoginMessageEvent() {
        super(LOGIN_MESSAGE);
    }
}
