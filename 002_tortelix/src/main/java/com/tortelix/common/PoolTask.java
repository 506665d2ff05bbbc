/*
 * Worker contract of PriorityPool: one process call per item, then release.
 */
package com.tortelix.common;

/**
 * A worker of a PriorityPool: processes one submitted item at a time.
 */
public interface PoolTask {

    void process(Object item);

    /** Called when the pool shuts down. */
    void release();
}
