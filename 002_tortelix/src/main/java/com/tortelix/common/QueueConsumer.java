/*
 * Callback pair that TaskQueue adapts into a PoolTask: consume per item, stop at shutdown.
 */
package com.tortelix.common;

/**
 * A worker of a TaskQueue: consumes the queued items one at a time on its own thread.
 */
public interface QueueConsumer {

	void consume(Object item);

	/**
	 * Called on the worker's thread when the queue shuts down.
	 */
	void stop();
}
