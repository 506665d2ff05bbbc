/*
 * Viewer event carrying one integer index, stored through setIndex without range checks, so
 * negative or out-of-range values pass through unchanged.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ClearImageEvent extends AppEvent implements ViewerEvent {

	public static final String CLEAR_IMAGE_EVENT_NAME = "ClearImageEvent";

	protected int index;

	public ClearImageEvent(int index) {
		super(CLEAR_IMAGE_EVENT_NAME);
		setIndex(index);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
