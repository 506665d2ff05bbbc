/*
 * Collects ScanResult images into one viewer event. The list starts empty; addImages appends each
 * batch in order, getImages returns the live list rather than a copy, and getImageCount reports
 * its current size.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.scan.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class ExtractImagesRequestEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "ExtractImagesRequestEvent";
	
	protected List<ScanResult> images = new ArrayList<ScanResult>();

	public ExtractImagesRequestEvent()
	{
		super(EVENT_NAME);
	}

	/**
	 * @return the images
	 */
	public List<ScanResult> getImages()
	{
		return images;
	}

	/**
	 * @param images the images to add
	 */
	public void addImages(List<ScanResult> images)
	{
		// A null list makes addAll throw NullPointerException.
		this.images.addAll(images);
	} 
	
	public int getImageCount()
	{
		return images.size();
	}
}
