/*
 * Holds a serializable copy of one thread's name, id, state and priority, so that a thread dump
 * can be kept and written out without the live Thread objects, which are not serializable.
 */
package com.tortelix.viewer.troubleshooting;

import java.io.Serializable;

public class ThreadInfo implements Serializable {
		private static final long serialVersionUID = -3111621555189852758L;
		private String name;
		private long id;
		private Thread.State state;
		private int priority;

		/**
		 * The values are read once here, and later changes to the thread are not reflected.
		 */
		public ThreadInfo(Thread thread) {
			setName(thread.getName());
			setId(thread.getId());
			setState(thread.getState());
			setPriority(thread.getPriority());
		}
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public long getId() {
			return id;
		}
		public void setId(long id) {
			this.id = id;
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
