/*
 * A CacheRecord extended with a timestamp, an image id, crawled and certified flags, an
 * offline-submission marker and a list of category codes.
 */
package com.tortelix.cache;

import java.util.ArrayList;

public class CacheResponse extends CacheRecord
{
	private ArrayList<Integer> categories;
	protected long timestamp;
	
	protected long imageId;
	protected boolean bCrawled;
	protected boolean bCertified;
	
	protected boolean submittedOffline;

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public long getImageId()
	{
		return imageId;
	}
	
	/**
	 * The offline marker can only be set, never cleared, and CacheResponseSerializer does not
	 * write it, so a stored response reads back without it.
	 */
	public void submittedOffline()
	{
		this.submittedOffline = true;
	}
	
	public boolean wasSubmittedOffline()
	{
		return submittedOffline;
	}
	
	public void setImageId(long imageId)
	{
		this.imageId = imageId;
	}

	public boolean isCrawled()
	{
		return bCrawled;
	}

	public void isCrawled(boolean bCrawled)
	{
		this.bCrawled = bCrawled;
	}

	public boolean isCertified()
	{
		return bCertified;
	}

	public void isCertified(boolean bCertified)
	{
		this.bCertified = bCertified;
	}

	public ArrayList<Integer> getCategories()
	{
		// The list is created on first access so addCategory never sees null; setCategories(null)
		// returns to this state.
		if(categories == null)
			categories = new ArrayList<Integer>();
		return categories;
	}

	public void setCategories(ArrayList<Integer> categories)
	{
		this.categories = categories;
	}

	public void addCategory(int category)
	{
		getCategories().add(category);
	}
}
