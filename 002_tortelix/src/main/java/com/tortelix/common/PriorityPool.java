/*
 * Runs submitted items through worker threads, always taking the high queue before the low one.
 * All shared state (both queues, the counters and the flags) is guarded by the pool's own monitor,
 * and every change a worker must notice ends in notifyAll. The call order is: initialize
 * (optional) and addWorker, then start. Items submitted before start only wait, because workers
 * keep sleeping while running is false. shutdown clears both queues and interrupts the workers;
 * each worker then calls its task's release exactly once, from its own thread. The pool holds the
 * only references to these threads.
 */
package com.tortelix.common;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A named pool of worker threads fed by two queues: items submitted with high priority are taken
 * before the low-priority ones, each queue in submission order. Each worker (PoolTask) runs on a
 * thread of its own.
 */
public class PriorityPool {
    private static final Logger logger = Logger.getLogger(PriorityPool.class);
    private static final String VERSION = "1.0";

    private final String name;
    private final LinkedList<Object> highQueue = new LinkedList<Object>();
    private final LinkedList<Object> lowQueue = new LinkedList<Object>();
    private final List<Thread> threads = new ArrayList<Thread>();
    private final List<PoolTask> workers = new ArrayList<PoolTask>();
    /**
     * Highest combined length of both queues seen since the last initialize, measured right after
     * each submit.
     */
    private int maxItemsOnQueue;
    private long totalHighProcessed;
    private long totalLowProcessed;
    private boolean loggingOn;
    private boolean suspended;
    /**
     * False until start; shutdown sets it false again. Workers sleep while it is false.
     */
    private boolean running;

    public PriorityPool(String name) {
        this.name = name;
    }

    /**
     * Empties both queues and zeroes the statistics but leaves the workers, running and suspended
     * as they are. Calling it while running drops every pending item.
     */
    public synchronized void initialize() {
        highQueue.clear();
        lowQueue.clear();
        totalHighProcessed = 0;
        totalLowProcessed = 0;
        maxItemsOnQueue = 0;
    }

    public synchronized void start() {
        running = true;
        suspended = false;
        notifyAll();
    }

    public synchronized void addWorker(final PoolTask task) {
        workers.add(task);
        // Thread names count the workers added so far: for a pool named "scan", the second worker
        // runs as "scan-2".
        Thread thread = new Thread(new Runnable() {
            public void run() {
                work(task);
            }
        }, name + "-" + workers.size());
        // Daemon threads, so idle workers do not keep the JVM alive at exit.
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
    }

    /** Queues an item with low priority. */
    public void submit(Object item) {
        submit(item, false);
    }

    public synchronized void submit(Object item, boolean highPriority) {
        (highPriority ? highQueue : lowQueue).addLast(item);
        // For example, with 3 high and 4 low items queued the sum is 7, and the maximum rises to 7
        // if it was lower.
        maxItemsOnQueue = Math.max(maxItemsOnQueue, highQueue.size() + lowQueue.size());
        if (loggingOn) {
            logger.info(name + ": queued " + item);
        }
        // Wakes every sleeping worker. Those that find nothing to take go back to wait.
        notifyAll();
    }

    /**
     * Workers finish the item in hand, then sleep before taking the next. Pending items stay
     * queued until resume.
     */
    public synchronized void suspend() {
        suspended = true;
    }

    public synchronized void resume() {
        suspended = false;
        notifyAll();
    }

    /**
     * Pending items are dropped, not processed. The thread list is copied and cleared under the
     * lock, and the threads are interrupted outside it. A worker that wakes sees running false and
     * no longer finds itself in threads, so it returns.
     */
    public void shutdown() {
        List<Thread> toStop;
        synchronized (this) {
            running = false;
            highQueue.clear();
            lowQueue.clear();
            toStop = new ArrayList<Thread>(threads);
            threads.clear();
            notifyAll();
        }
        for (Thread thread : toStop) {
            thread.interrupt();
        }
    }

    private void work(PoolTask task) {
        try {
            while (true) {
                Object item;
                synchronized (this) {
                    // Waits while the pool is stopped, suspended or empty. A loop rather than an
                    // if, because notifyAll wakes every worker and another may have taken the item
                    // first.
                    while (!running || suspended || (highQueue.isEmpty() && lowQueue.isEmpty())) {
                        // Only a stopped worker that shutdown has removed from threads exits here.
                        // A worker still listed, for example before the first start, keeps
                        // waiting.
                        if (!running && !threads.contains(Thread.currentThread())) {
                            return;
                        }
                        wait();
                    }
                    // High-priority items always win, so a steady high stream can keep low items
                    // waiting indefinitely.
                    if (!highQueue.isEmpty()) {
                        item = highQueue.removeFirst();
                        totalHighProcessed++;
                    } else {
                        item = lowQueue.removeFirst();
                        totalLowProcessed++;
                    }
                }
                // process runs outside the lock, so other workers and submitters are not blocked
                // by a slow item. A RuntimeException is logged and the worker moves on to the next
                // item.
                try {
                    task.process(item);
                } catch (RuntimeException e) {
                    logger.error(name + ": failed to process " + item, e);
                }
            }
        } catch (InterruptedException e) {
            // shut down
        } finally {
            // Runs on any exit: the return after shutdown, an interrupt, or an Error escaping
            // process.
            task.release();
        }
    }

    public String getName() {
        return name;
    }

    public synchronized int getMaxItemsOnQueue() {
        return maxItemsOnQueue;
    }

    public synchronized int getPoolSize() {
        return threads.size();
    }

    public synchronized long getTotalHighPriorityMsgsProcessed() {
        return totalHighProcessed;
    }

    public synchronized long getTotalLowPriorityMsgsProcessed() {
        return totalLowProcessed;
    }

    public synchronized boolean isLoggingOn() {
        return loggingOn;
    }

    public synchronized void turnOffLogging() {
        loggingOn = false;
    }

    public synchronized void turnOnLogging() {
        loggingOn = true;
    }

    public synchronized boolean isSuspended() {
        return suspended;
    }

    public synchronized int getCurrentHighPriorityMsgs() {
        return highQueue.size();
    }

    public synchronized int getCurrentLowPriorityMsgs() {
        return lowQueue.size();
    }

    public String getVersionString() {
        return VERSION;
    }
}
