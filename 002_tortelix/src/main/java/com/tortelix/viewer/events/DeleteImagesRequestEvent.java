/*
 * Viewer event that collects ScanResults into a list that starts empty and grows through
 * addImages; the count is the list size at the moment it is read.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.scan.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * This event's payload defines the list of the ScanResults
 * which should be deleted.
 */
public class DeleteImagesRequestEvent extends AppEvent implements ViewerEvent {

	public static final String DELETE_IMAGES_REQUEST_EVENT_NAME = "DeleteImagesRequestEvent";

	protected List<ScanResult> images = new ArrayList<ScanResult>();

	public DeleteImagesRequestEvent() {
		super(DELETE_IMAGES_REQUEST_EVENT_NAME);
	}

	/**
	 * Returns the live list rather than a copy, so a caller's changes are seen by every later
	 * reader of this event.
	 */
	public List<ScanResult> getImages() {
		return this.images;
	}

	public void addImages(List<ScanResult> imagesToAdd) {
		this.images.addAll(imagesToAdd);
	}

	public int getImageCount() {
		return this.images.size();
	}
}
