/*
 * A checked exception for failed datastore requests. It has three constructors: a message alone,
 * an I/O failure alone, or both together, and the I/O failure is kept as the cause for stack
 * traces.
 */
package com.tortelix.common;

import java.io.IOException;

/**
 * Raised by a datastore (the manager connection or the offline store) when a request cannot be
 * sent, stored or answered. The message is meant for the user or the log.
 */
public class DatastoreException extends Exception {

    private static final long serialVersionUID = -3818205147062945718L;

    public DatastoreException(String message) {
        super(message);
    }

    /**
     * Takes the message of the I/O failure as its own.
     */
    public DatastoreException(IOException cause) {
        super(cause.getMessage(), cause);
    }

    public DatastoreException(String message, IOException cause) {
        super(message, cause);
    }
}
