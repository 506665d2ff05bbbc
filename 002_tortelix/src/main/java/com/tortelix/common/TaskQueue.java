package com.tortelix.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * A named queue of work items and the consumers that take them, each on a thread of its own. Items
 * queued before start wait until it.
 */
public class TaskQueue {
	private static final Logger logger = Logger.getLogger(TaskQueue.class);

	private final String name;
	private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
	private final List<Thread> threads = new ArrayList<Thread>();
	private final List<QueueConsumer> pendingConsumers = new ArrayList<QueueConsumer>();
	private boolean started;
	private boolean shutdown;

	public TaskQueue(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Empties the queue, ready for a start.
	 */
	public synchronized void init() {
		queue.clear();
		shutdown = false;
	}

	/**
	 * Starts the consumers added so far; later ones start as they are added.
	 */
	public synchronized void start() {
		started = true;
		for (QueueConsumer consumer : pendingConsumers) {
			startConsumer(consumer);
		}
		pendingConsumers.clear();
	}

	public synchronized void addConsumer(QueueConsumer consumer) {
		if (started) {
			startConsumer(consumer);
		} else {
			pendingConsumers.add(consumer);
		}
	}

	public void enqueue(Object item) {
		if (item != null) {
			queue.add(item);
		}
	}

	public int size() {
		return queue.size();
	}

	/**
	 * Drops the waiting items and stops the consumers once their current item is done.
	 */
	public synchronized void shutdown() {
		shutdown = true;
		queue.clear();
		for (Thread thread : threads) {
			thread.interrupt();
		}
		threads.clear();
	}

	private void startConsumer(final QueueConsumer consumer) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					while (!isShutdown()) {
						Object item = queue.take();
						try {
							consumer.consume(item);
						} catch (RuntimeException e) {
							logger.error(name + ": failed to consume " + item, e);
						}
					}
				} catch (InterruptedException e) {
					// shut down
				} finally {
					consumer.stop();
				}
			}
		}, name + "-" + (threads.size() + 1));
		thread.setDaemon(true);
		threads.add(thread);
		thread.start();
	}

	private synchronized boolean isShutdown() {
		return shutdown;
	}
}
