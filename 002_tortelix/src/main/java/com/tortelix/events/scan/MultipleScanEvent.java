package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

import java.util.List;

/**
 * A request to scan several roots (all drives), optionally with the deleted files found on them.
 */
public class MultipleScanEvent extends AppEvent {
	public static final String TOPIC = "StartMultipleScanEvent";

	private final List<String> roots;
	private final int categoryFilter;
	private final boolean includeDeleted;

	public MultipleScanEvent(List<String> roots, int categoryFilter, boolean includeDeleted) {
		super(TOPIC);
		this.roots = roots;
		this.categoryFilter = categoryFilter;
		this.includeDeleted = includeDeleted;
	}

	/**
	 * The roots to scan; null when the platform reported none.
	 */
	public List<String> getRoots() {
		return roots;
	}

	public int getCategoryFilter() {
		return categoryFilter;
	}

	public boolean isIncludeDeleted() {
		return includeDeleted;
	}
}
