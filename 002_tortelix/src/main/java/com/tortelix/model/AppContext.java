/*
 * Coordinates the scan agent's thread with the Controller through one monitor. The agent blocks in
 * await after each result, and the Controller or the window wakes it with release, refresh or
 * setEnabled. All state is guarded by this object's lock, and every change calls notifyAll so that
 * a waiting agent checks its loop condition again.
 */
package com.tortelix.model;

/**
 * The scan gate shared by the window, the Controller and the scan agent.
 * <p>
 * While the gate is enabled (field mode, or a scan with category filters), the scan is held after
 * each query result until the Controller has dealt with it and calls release(): the agent waits in
 * await() and takes one release per result. While the gate is disabled nothing is held. refresh()
 * wakes a waiting agent without a release, so that it reads the scanning state again (for example
 * after a stop).
 */
public class AppContext {

    private boolean enabled;

    /** Releases given and not yet taken by await(). */
    private int releases;

    /** Counts refresh() calls, so a waiter can tell it was woken by one. */
    private long refreshes;

    /**
     * @param enabled whether the gate starts enabled
     */
    public AppContext(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Enables or disables the gate. Either way, releases not yet taken are dropped and a waiting
     * agent is woken: disabled, it goes on; enabled, it waits for the next release.
     */
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Pending releases are dropped, so releases given under the old setting cannot let the
        // scan past results held under the new one.
        releases = 0;
        notifyAll();
    }

    /**
     * @return true while the gate holds the scan after each result
     */
    public synchronized boolean isOpen() {
        // isOpen and isFieldMode both report the same enabled flag.
        return enabled;
    }

    /**
     * @return true in field mode, when the scan stops at each result for the user
     */
    public synchronized boolean isFieldMode() {
        return enabled;
    }

    /**
     * Lets the scan go on past one held result. Does nothing while the gate is disabled.
     */
    public synchronized void release() {
        if (enabled) {
            // Releases add up. Two releases given before the agent waits let two results through
            // without blocking.
            releases++;
            notifyAll();
        }
    }

    /**
     * Wakes a waiting agent without a release, so it reads the scanning state again.
     */
    public synchronized void refresh() {
        refreshes++;
        notifyAll();
    }

    /**
     * The agent's side: called after each query result is handed on. Returns at once while the
     * gate is disabled; otherwise waits until a release, a refresh or the gate being disabled.
     *
     * @return true when a release let the scan go on (or the gate is disabled), false when woken
     *         by refresh() so the caller should check whether the scan is still running
     * @throws InterruptedException when the waiting thread is interrupted
     */
    public synchronized boolean await() throws InterruptedException {
        // Snapshot of the refresh count. A refresh during the wait changes refreshes and ends the
        // loop; with no release pending, await then returns false. The while loop also absorbs
        // spurious wakeups.
        long seen = refreshes;
        while (enabled && releases == 0 && seen == refreshes) {
            wait();
        }
        if (!enabled) {
            return true;
        }
        // A release wins over a refresh that arrived at the same time.
        if (releases > 0) {
            releases--;
            return true;
        }
        return false;
    }
}
