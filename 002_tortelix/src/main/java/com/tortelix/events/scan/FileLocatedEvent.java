package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the agent for each file its locator filter accepted: the folder, the name and how
 * many files the scan has located so far.
 */
public class FileLocatedEvent extends AppEvent {
	public static final String TOPIC = "ScanSubscriptionFileLocatedEvent";

	private final String path;
	private final String fileName;
	private final int count;

	public FileLocatedEvent(String path, String fileName, int count) {
		super(TOPIC);
		this.path = path;
		this.fileName = fileName;
		this.count = count;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

	public int getCount() {
		return count;
	}
}
