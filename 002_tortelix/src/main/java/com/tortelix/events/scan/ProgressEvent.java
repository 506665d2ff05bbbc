package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * A request to scan one folder (the scan toolbar) or the announcement of a crawl (the crawler
 * panel, named Controller.CRAWLER_NAME). The name is the folder to scan, "" for the browser
 * caches; the category filter holds the bits of the categories to stop on.
 */
public class ProgressEvent extends AppEvent {
	public static final String TOPIC = "StartScanMessageEvent";

	private final String categoryName;
	private final int categoryFilter;
	private final boolean scanRequest;

	public ProgressEvent(String categoryName, int categoryFilter, boolean scanRequest) {
		super(TOPIC);
		this.categoryName = categoryName;
		this.categoryFilter = categoryFilter;
		this.scanRequest = scanRequest;
	}

	/**
	 * The folder to scan ("" for the browser caches), or the crawler's name.
	 */
	public String getCategoryName() {
		return categoryName;
	}

	public int getCategoryFilter() {
		return categoryFilter;
	}

	/**
	 * True for the toolbar's scan requests, false for the crawler's announcement.
	 */
	public boolean isScanRequest() {
		return scanRequest;
	}
}
