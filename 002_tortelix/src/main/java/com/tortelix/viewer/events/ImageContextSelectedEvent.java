/*
 * Pairs one ScanResult with a selected flag in an app event that does not implement ViewerEvent;
 * the constructor passes both values through their setters, and either can be replaced afterwards.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.scan.ScanResult;

/**
 * This event is raised when an image is selected as part of the context menu.
 */
public class ImageContextSelectedEvent extends AppEvent {

	public static final String IMAGE_CONTEXT_SELECTED_EVENT_NAME = "ImageContextSelectedEvent";

	private ScanResult image;

	/**
	 * Defaults to false until the constructor copies the caller's flag in through setSelected.
	 */
	private boolean selected;

	public ImageContextSelectedEvent(ScanResult image, boolean selected) {
		super(IMAGE_CONTEXT_SELECTED_EVENT_NAME);
		this.setImage(image);
		this.setSelected(selected);
	}

	public ScanResult getImage() {
		return image;
	}

	public void setImage(ScanResult image) {
		this.image = image;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
