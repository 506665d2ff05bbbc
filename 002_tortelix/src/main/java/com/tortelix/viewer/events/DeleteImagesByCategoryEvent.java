package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

/**
 * User has selected to delete all the images that are in a particular
 * category.
 * 
 */
public class DeleteImagesByCategoryEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "DeleteImagesByCategoryEvent";
	
	/**
	 * Holds only the category's id, not the category itself; its range is not checked.
	 */
	protected int categoryId;
	
	public DeleteImagesByCategoryEvent(int categoryId)
	{
		super(EVENT_NAME);
		
		setCategoryId(categoryId);
	}


	public int getCategoryId()
	{
		return categoryId;
	}


	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}
	

}
