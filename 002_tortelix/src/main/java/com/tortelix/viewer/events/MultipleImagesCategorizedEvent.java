/*
 * Viewer event pairing one Category with a growing list of ScanResults; the category is given at
 * construction or set later, and images are appended one at a time or in bulk.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.scan.ScanResult;
import com.tortelix.protocol.requests.Category;

import java.util.ArrayList;
import java.util.List;

public class MultipleImagesCategorizedEvent extends AppEvent implements ViewerEvent {

	public static final String MULTIPLE_IMAGES_CATEGORIZED_EVENT_NAME = "MultipleImagesCategorizedEvent";

	protected Category category = null;

	/**
	 * Starts empty, so getImageCount returns 0 until addImage or addImages runs; getImages returns
	 * this same list, not a copy.
	 */
	protected List<ScanResult> images = new ArrayList<ScanResult>();

	public MultipleImagesCategorizedEvent() {
		this(MULTIPLE_IMAGES_CATEGORIZED_EVENT_NAME);
	}

	public MultipleImagesCategorizedEvent(String eventName) {
		super(eventName);
	}

	public MultipleImagesCategorizedEvent(Category category) {
		this(MULTIPLE_IMAGES_CATEGORIZED_EVENT_NAME);
		this.setCategory(category);
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public void addImage(ScanResult image) {
		this.images.add(image);
	}

	public int getImageCount() {
		return this.images.size();
	}

	public List<ScanResult> getImages() {
		return this.images;
	}

	/**
	 * Accepts only an ArrayList, whereas DeleteImagesRequestEvent.addImages takes any List;
	 * duplicates are appended again rather than skipped.
	 */
	public void addImages(ArrayList<ScanResult> imagesToAdd) {
		this.images.addAll(imagesToAdd);
	}
}
