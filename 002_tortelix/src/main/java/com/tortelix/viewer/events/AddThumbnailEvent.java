package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.scan.ScanResult;
import com.tortelix.protocol.requests.Category;

/**
 * This event is used to signal to the thumbnail panel that an image
 * must now be displayed therein.
 */
public class AddThumbnailEvent extends AppEvent implements ViewerEvent {

	public static final String ADD_THUMBNAIL_EVENT_NAME = "AddThumbnailEvent";

	/**
	 * index and slot are separate ints with no range check. Any value, including a negative, is
	 * stored as given.
	 */
	private int index;

	private ScanResult image;

	private int slot;

	private Category category;

	/**
	 * There are no setters, so these four values cannot change once the event is built.
	 */
	public AddThumbnailEvent(int index, ScanResult image, int slot, Category category) {
		super(ADD_THUMBNAIL_EVENT_NAME);
		this.index = index;
		this.image = image;
		this.slot = slot;
		this.category = category;
	}

	public int getIndex() {
		return index;
	}

	public ScanResult getImage() {
		return image;
	}

	public int getSlot() {
		return this.slot;
	}

	public Category getCategory() {
		return this.category;
	}

}
