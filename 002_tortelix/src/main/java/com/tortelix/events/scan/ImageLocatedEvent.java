package com.tortelix.events.scan;

import com.tortelix.events.AppEvent;

/**
 * Posted by the agent for each image its analyzers are done with and handed on for lookup.
 */
public class ImageLocatedEvent extends AppEvent {
	public static final String TOPIC = "ScanSubscriptionImageAnalyzedEvent";

	private final String imageName;

	public ImageLocatedEvent(String imageName) {
		super(TOPIC);
		this.imageName = imageName;
	}

	public String getImageName() {
		return imageName;
	}
}
