/*
 * Viewer event carrying one ScaledFilter; the constructor sets it through setFilter, it can be
 * replaced later, and getFilter returns that same reference rather than a copy.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.viewer.images.filters.ScaledFilter;

public class ThumbnailBlurChangedEvent extends AppEvent implements ViewerEvent {

	public static final String THUMBNAIL_BLUR_CHANGED_EVENT_NAME = "ThumbnailBlurChangedEvent";

	private ScaledFilter filter;

	public ThumbnailBlurChangedEvent(ScaledFilter filter) {
		super(THUMBNAIL_BLUR_CHANGED_EVENT_NAME);
		setFilter(filter);
	}

	public ScaledFilter getFilter() {
		return filter;
	}

	public void setFilter(ScaledFilter filter) {
		this.filter = filter;
	}

}
