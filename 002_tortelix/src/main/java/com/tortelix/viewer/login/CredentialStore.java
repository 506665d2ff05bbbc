/*
 * Keeps a duplicate-free history of login requests and server endpoints for the login form, and
 * exposes them as arrays for combo boxes. The list getters create empty lists on first use, so the
 * add and find methods never see a null list. Each add method asks its contains helper, which uses
 * the matching find method, before appending.
 */
package com.tortelix.viewer.login;

import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.requests.LoginRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to store user login details. Stores usernames, passwords, selected
 * endpoints.
 * 
 */

public class CredentialStore {

    /**
     * history of username, password pairs
     */
    protected ArrayList<LoginRequest> loginRequests;

    /**
     * server endpoints
     */
    protected ArrayList<ServerAddress> entries;

    /**
     * Returns null rather than an empty array only while the list has never been set or created;
     * once getLoginRequests has run, an empty array comes back instead.
     */
    public Object[] getUsernames() {
        ArrayList<String> names = new ArrayList<String>();

        if (loginRequests == null) {
            return null;
        }

        for (LoginRequest request : loginRequests) {
            names.add(request.getUsername());
        }

        return names.toArray();
    }

    public Object[] getEntryNames() {
        ArrayList<String> names = new ArrayList<String>();

        if (entries == null) {
            return null;
        }

        for (ServerAddress address : entries) {
            names.add(address.getHost());
        }

        return names.toArray();
    }

    /**
     * Built from the same list in the same order as getEntryNames, so index i in both arrays
     * describes one endpoint.
     */
    public Object[] getEntryPorts() {
        ArrayList<Integer> ports = new ArrayList<Integer>();

        if (entries == null) {
            return null;
        }

        for (ServerAddress address : entries) {
            ports.add(address.getPort());
        }

        return ports.toArray();
    }

    public ArrayList<LoginRequest> getLoginRequests() {

        if (loginRequests == null) {
            loginRequests = new ArrayList<LoginRequest>();
        }

        return loginRequests;
    }

    /**
     * Setting null is allowed: the next getter call replaces it with a new empty list.
     */
    public void setLoginRequests(ArrayList<LoginRequest> loginRequests) {
        this.loginRequests = loginRequests;
    }

    public ArrayList<ServerAddress> getEntries() {
        if (entries == null) {
            entries = new ArrayList<ServerAddress>();
        }

        return entries;
    }

    public void setEntries(ArrayList<ServerAddress> entries) {
        this.entries = entries;
    }

    /**
     * Example: with host "Alpha" on port 80 stored, adding "alpha" on port 80 is ignored, while
     * "alpha" on port 81 is appended.
     */
    public void addEntry(ServerAddress newEntry) {
        if (!containsEntry(newEntry)) {
            getEntries().add(newEntry);
        }
    }

    /**
     * A login counts as stored only when an entry with the same username, ignoring case, also has
     * a matching password.
     */
    private boolean containsLogin(LoginRequest login) {
        boolean result = false;

        for (LoginRequest request : this.findLoginRequests(login.getUsername())) {
            if (request.getPassword().equalsIgnoreCase(login.getPassword())) {
                result = true;
                break;
            }
        }

        return result;
    }

    private boolean containsEntry(ServerAddress newEntry) {
        boolean result = false;

        for (ServerAddress entry : findEntries(newEntry.getHost())) {
            if (entry.getPort() == newEntry.getPort()) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void addLoginRequest(LoginRequest newEntry) {
        if (!containsLogin(newEntry)) {
            getLoginRequests().add(newEntry);
        }
    }

    /**
     * Matching ignores case; a null name matches nothing, because equalsIgnoreCase returns false
     * for null.
     */
    public List<ServerAddress> findEntries(String serverName) {
        List<ServerAddress> result = new ArrayList<ServerAddress>();

        for (ServerAddress address : getEntries()) {
            if (address.getHost().equalsIgnoreCase(serverName)) {
                result.add(address);
            }
        }

        return result;
    }

    public List<LoginRequest> findLoginRequests(String username) {
        List<LoginRequest> result = new ArrayList<LoginRequest>();

        for (LoginRequest request : this.getLoginRequests()) {
            if (request.getUsername().equalsIgnoreCase(username)) {
                result.add(request);
            }
        }

        return result;
    }

}
