/*
 * Serializable snapshot of a thread's name, ID, state and priority, copied once in the
 * constructor. TroubleshootingContext keys its thread-dump map on these instead of on Thread
 * objects, which are not serializable, so the dump can be written with Java serialization. Later
 * changes to the live thread are not reflected.
 */
package com.tortelix.viewer.troubleshoot;

import java.io.Serializable;

public class ThreadInfo implements Serializable {
	private static final long serialVersionUID = -3111621555189852758L;
	
	private String threadName;
	private long threadId;
	private Thread.State state;
	private int priority;

	public ThreadInfo(Thread thread) {
		setThreadName(thread.getName());
		setThreadId(thread.getId());
		setState(thread.getState());
		setPriority(thread.getPriority());
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public Thread.State getState() {
		return state;
	}

	public void setState(Thread.State state) {
		this.state = state;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
