/*
 * Viewer event that records a navigation key code, keeping only page up, page down, home and end.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ThumbnailNavigationEvent extends AppEvent implements ViewerEvent {

	public static final String THUMBNAIL_NAVIGATION_EVENT_NAME = "ThumbnailNavigationEvent";

	/**
	 * Stays -1 for any other key; for example, passing VK_LEFT leaves getNavigation returning -1.
	 */
	private int navigation = -1;

	public ThumbnailNavigationEvent(int navigation) {
		super(THUMBNAIL_NAVIGATION_EVENT_NAME);
		switch (navigation) {
		case java.awt.event.KeyEvent.VK_PAGE_UP:
		case java.awt.event.KeyEvent.VK_PAGE_DOWN:
		case java.awt.event.KeyEvent.VK_END:
		case java.awt.event.KeyEvent.VK_HOME:
			this.navigation = navigation;
			break;

		default:
			break;
		}
	}

	public int getNavigation() {
		return this.navigation;
	}

}
