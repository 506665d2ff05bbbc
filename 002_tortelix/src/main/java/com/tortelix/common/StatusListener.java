package com.tortelix.common;

/**
 * A worker of a StatusLog: gets the logged items one at a time, on a thread of the log.
 */
public interface StatusListener {

    /** Handles one item, in the order the items were logged. */
    void onStatus(Object status);

    /** Called once when the log shuts down. */
    void onDone();
}
