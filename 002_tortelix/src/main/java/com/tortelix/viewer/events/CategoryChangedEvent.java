/*
 * Records a change of an image's category as a viewer event holding both the previous and the new
 * Category. Both values pass through the public setters during construction, and either may be
 * replaced afterwards, so listeners sharing the same instance see any later change.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.Category;

/**
 * When the user changes the categorization of an image, this event captures
 * that change.
 * 
 */
public class CategoryChangedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "CategoryChangedEvent";
	
	protected Category oldCategory;
	protected Category newCategory;
	
	public CategoryChangedEvent(Category oldCategory, Category newCategory)
	{
		super(EVENT_NAME);
		
		setOldCategory(oldCategory);
		setNewCategory(newCategory);
	}

	public Category getOldCategory()
	{
		return oldCategory;
	}

	public void setOldCategory(Category oldCategory)
	{
		this.oldCategory = oldCategory;
	}

	public Category getNewCategory()
	{
		return newCategory;
	}

	public void setNewCategory(Category newCategory)
	{
		this.newCategory = newCategory;
	}

}
