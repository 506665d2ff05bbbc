package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.scan.ScanResult;
import com.tortelix.protocol.requests.Category;

/**
 * This event is used to signal to the thumbnail panel that an image
 * must now be removed from it.
 */
public class RemoveThumbnailEvent extends AppEvent implements ViewerEvent {

	/**
	 * Fields match AddThumbnailEvent exactly, so handlers can tell an add from a remove only by
	 * the event name.
	 */
	public static final String REMOVE_THUMBNAIL_EVENT_NAME = "RemoveThumbnailEvent";

	/**
	 * Neither index nor slot is range-checked. Negatives are stored as given.
	 */
	private int index;

	private ScanResult image;

	private int slot;

	private Category category;

	public RemoveThumbnailEvent(int index, ScanResult image, int slot, Category category) {
		super(REMOVE_THUMBNAIL_EVENT_NAME);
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
