/*
 * Adapts PriorityPool to listener callbacks. asTask wraps each StatusListener into a PoolTask, so
 * onStatus runs for each item and onDone once at shutdown. Every item is submitted with low
 * priority, so the order is first in, first out. With several listeners, different items can be
 * handled at the same time. The log, enqueue and add methods all forward to the same submit call.
 */
package com.tortelix.common;

/**
 * A named queue of items (status messages, work requests) handed to StatusListeners, each
 * listener working on a thread of its own. Items are handled in the order they were logged; with
 * one listener, one after the other. It is a PriorityPool whose items all have the same priority,
 * so it can be watched through JMX like the other pools.
 */
public class StatusLog extends PriorityPool {

    public StatusLog(String name) {
        super(name);
    }

    /** Clears the log and starts it. */
    public void init() {
        initialize();
        // Order matters: initialize first empties the queues, and start then lets the workers run.
        // A log that was never started accepts items but never hands them out.
        start();
    }

    /** Drops the items not yet handled and resets the counts. */
    public void clear() {
        // Leaves running and the listeners untouched, so a started log keeps accepting and
        // handling new items.
        initialize();
    }

    /** Adds a listener with a thread of its own. */
    public void addListener(StatusListener listener) {
        addWorker(asTask(listener));
    }

    /** Same as addListener, for a log served by this one listener. */
    public void setListener(StatusListener listener) {
        addListener(listener);
    }

    /** Same as addListener. */
    public void addWorker(StatusListener listener) {
        // An overload, not an override: a call is resolved by the argument's static type, so a
        // PoolTask still reaches PriorityPool.addWorker directly.
        addListener(listener);
    }

    /** Queues an item for the listeners. */
    public void log(Object status) {
        submit(status);
    }

    /** Same as log. */
    public void enqueue(Object item) {
        submit(item);
    }

    /** Same as log. */
    public void add(Object item) {
        submit(item);
    }

    /**
     * Every call makes a new adapter, so adding the same listener twice gives it two threads and
     * two onDone calls.
     */
    private static PoolTask asTask(final StatusListener listener) {
        return new PoolTask() {
            public void process(Object item) {
                listener.onStatus(item);
            }

            public void release() {
                listener.onDone();
            }
        };
    }
}
