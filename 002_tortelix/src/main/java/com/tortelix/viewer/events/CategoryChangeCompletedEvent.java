/*
 * Announces, as a viewer event named by EVENT_NAME, that a category change finished, carrying the
 * resulting Category; the constructor routes through setCategory, so a subclass override of that
 * setter also runs at construction.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.Category;

/**
 * Signals that a category change has been completed.
 * 
 */
public class CategoryChangeCompletedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "CategoryChangeCompletedEvent";
	
	protected Category category;

	public CategoryChangeCompletedEvent(Category category)
	{
		super(EVENT_NAME);
		
		setCategory(category);
	}


	public Category getCategory()
	{
		return category;
	}


	public void setCategory(Category category)
	{
		this.category = category;
	}
}
