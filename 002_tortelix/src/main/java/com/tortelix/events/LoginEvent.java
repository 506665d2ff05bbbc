/*
 * Carries the server address and the login request under the topic in EVENT_NAME; both are null
 * for a disconnected session, so listeners must check them before use.
 */
package com.tortelix.events;

import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.requests.LoginRequest;

/**
 * Posted after a login: the server and the credentials, or nulls for a disconnected session.
 */
public class LoginEvent extends AppEvent {

    public static final String EVENT_NAME = "LoginSuccessfulEvent";

    private final ServerAddress server;
    private final LoginRequest loginRequest;

    public LoginEvent(ServerAddress server, LoginRequest loginRequest) {
        super(EVENT_NAME);
        this.server = server;
        this.loginRequest = loginRequest;
    }

    public ServerAddress getServer() {
        return server;
    }

    public LoginRequest getLoginRequest() {
        return loginRequest;
    }
}
