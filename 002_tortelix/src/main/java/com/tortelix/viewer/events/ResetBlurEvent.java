/*
 * Carries a ScaledFilter under EVENT_NAME; it does not implement ViewerEvent, and setFilter can
 * replace the filter after construction.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.viewer.images.filters.ScaledFilter;

public class ResetBlurEvent extends AppEvent
{
	public static final String EVENT_NAME = "ResetBlurEvent";
	protected ScaledFilter filter;
	
	public ResetBlurEvent(ScaledFilter filter)
	{
		super(EVENT_NAME);
		
		setFilter(filter);
	}

	public ScaledFilter getFilter()
	{
		return filter;
	}

	public void setFilter(ScaledFilter filter)
	{
		this.filter = filter;
	}

}
