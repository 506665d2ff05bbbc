/*
 * Identifies a manager server by host and port. Hosts are compared with case ignored, so the same
 * server typed differently counts as one address in the history.
 */
package com.tortelix.model;

import java.io.Serializable;

/**
 * Host and port of a manager server. It is kept in the login history and in troubleshooting
 * contexts, so it stays serializable.
 */
public class ServerAddress implements Serializable {

    private static final long serialVersionUID = 3067352117474626641L;

    /**
     * Port of a manager when none is given.
     */
    public static final int DEFAULT_PORT = 5555;

    private String host;
    /**
     * Starts at DEFAULT_PORT, so the no-argument and host-only constructors both give 5555 unless
     * setPort changes it.
     */
    private int port = DEFAULT_PORT;

    public ServerAddress() {
    }

    /**
     * An address on the default port.
     */
    public ServerAddress(String host) {
        this.host = host;
    }

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ServerAddress)) {
            return false;
        }
        ServerAddress other = (ServerAddress) o;
        // "Server" and "server" on port 5555 are equal. A null host equals only another null host.
        return port == other.port && (host == null ? other.host == null : host.equalsIgnoreCase(other.host));
    }

    public int hashCode() {
        // Hashes the lowercased host, so addresses that are equal under equalsIgnoreCase get the
        // same hash.
        return (host == null ? 0 : host.toLowerCase().hashCode()) * 31 + port;
    }

    public String toString() {
        // A null host prints as "null:5555".
        return host + ":" + port;
    }
}
