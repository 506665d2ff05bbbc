package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the agent when a scan's analysis is over: how many images went to the results
 * handler.
 */
public class AnalysisCompleteEvent extends AppEvent {
	public static final String TOPIC = "ScanSubscriptionImageAnalysisCompleteEvent";

	private final int imageCount;

	public AnalysisCompleteEvent(int imageCount) {
		super(TOPIC);
		this.imageCount = imageCount;
	}

	public int getImageCount() {
		return imageCount;
	}
}
