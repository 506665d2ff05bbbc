/*
 * Carries one Category as the payload; it stays null until the Category constructor or setCategory
 * stores it.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.Category;

public class CategorySelectedEvent extends AppEvent implements ViewerEvent {

	public static final String CATEGORY_SELECTED_EVENT_NAME = "CategorySelectedEvent";

	protected Category category = null;

	public CategorySelectedEvent() {
		this(CATEGORY_SELECTED_EVENT_NAME);
	}

	/**
	 * Lets a caller reuse this payload under a different event name, with the category still null
	 * until set.
	 */
	public CategorySelectedEvent(String eventName) {
		super(eventName);
	}

	public CategorySelectedEvent(Category category) {
		this(CATEGORY_SELECTED_EVENT_NAME);
		this.setCategory(category);
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}
}
