/*
 * Holds a user's name and password as a LOGIN request. The setters allow it to be filled step by
 * step, and isValid tells when both values are present.
 */
package com.tortelix.protocol.requests;

import com.tortelix.protocol.ManagerMessage;

import java.io.Serializable;

/**
 * User name and password sent to the manager with LOGIN (and LOOKUP_USER); also one entry of the
 * login history.
 */
public class LoginRequest extends Request implements Serializable {

    static final long serialVersionUID = 4120381766093052214L;

    private String username;
    private String password;

    public LoginRequest() {
        // Always tagged with the LOGIN command; the two-argument constructor also goes through
        // here.
        super(ManagerMessage.E_VIEWER_COMMANDS.LOGIN);
    }

    public LoginRequest(String username, String password) {
        this();
        setUsername(username);
        setPassword(password);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A request can be sent or kept in the history only with a user name and a password.
     */
    public boolean isValid() {
        // Empty strings count as missing, so ("user", "") is not valid.
        return username != null && username.length() > 0 && password != null && password.length() > 0;
    }

    /**
     * Leaves the password out.
     */
    public String toString() {
        return "LoginRequest[" + username + "]";
    }
}
