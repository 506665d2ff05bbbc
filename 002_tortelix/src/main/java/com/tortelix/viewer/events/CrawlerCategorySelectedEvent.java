/*
 * Carries the Category chosen while crawling as a viewer event. The no-argument and Category
 * constructors both pass EVENT_NAME to the name constructor, so only that form gives a subclass
 * its own name; category stays null until set.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.Category;

/**
 * Event captured related to choosing a category while crawling.
 * 
 */
public class CrawlerCategorySelectedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "CrawlerCategorySelectedEvent";
	
	protected Category category = null;
	protected boolean enabled;
	
	public CrawlerCategorySelectedEvent()
	{
		this(EVENT_NAME);
	}
	
	public CrawlerCategorySelectedEvent(String eventName)
	{
		super(eventName);
	}
	
	public CrawlerCategorySelectedEvent(Category category)
	{
		this(EVENT_NAME);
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
