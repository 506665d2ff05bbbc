/*
 * Adapts PriorityPool to QueueConsumer callbacks and drops null items. init only empties the
 * queue, so start must be called separately before consumers receive anything.
 */
package com.tortelix.common;

/**
 * A named queue of work items and the consumers that take them, each on a thread of its own: a
 * PriorityPool whose items all have the same priority. Items queued before start wait until it.
 */
public class TaskQueue extends PriorityPool {

	public TaskQueue(String name) {
		super(name);
	}

	/**
	 * Empties the queue, ready for a start.
	 */
	public void init() {
		// Does not call start, unlike StatusLog.init.
		initialize();
	}

	public void addConsumer(final QueueConsumer consumer) {
		addWorker(new PoolTask() {
			public void process(Object item) {
				consumer.consume(item);
			}

			public void release() {
				consumer.stop();
			}
		});
	}

	public void enqueue(Object item) {
		// Null items are dropped silently rather than queued.
		if (item != null) {
			submit(item);
		}
	}
}
