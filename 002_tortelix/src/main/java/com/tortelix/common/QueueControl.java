/*
 * A single volatile flag, so a stop() on one thread is seen by the next isRunning() check on
 * another without locking.
 */
package com.tortelix.common;

/**
 * Run flag of a queue worked off by a background thread: it runs from construction until stop()
 * is called, from any thread. A stopped queue does not start again.
 */
public class QueueControl {

    private volatile boolean running = true;

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }
}
