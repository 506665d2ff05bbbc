/*
 * A payload-free AppEvent typed LOGOUT_MESSAGE.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class LogoutMessageEvent extends AppEvent {

    public static final String LOGOUT_MESSAGE = "LogoutMessage";

    public LogoutMessageEvent() {
        super(LOGOUT_MESSAGE);
    }
}
