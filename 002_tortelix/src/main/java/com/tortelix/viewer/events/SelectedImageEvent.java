/*
 * Carries the currently selected ScanResult as a viewer event; the constructor stores it by
 * reference through setImage, so it may also be replaced later.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.scan.ScanResult;

/**
 * Event class carrying the currently selected image.
 * 
 */
public class SelectedImageEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "SelectedImageEvent";
	
	protected ScanResult image;
	
	public SelectedImageEvent(ScanResult image)
	{
		super(EVENT_NAME);
		
		setImage(image);
	}

	public void setImage(ScanResult image)
	{
		this.image = image;
	}

	public ScanResult getImage()
	{
		return image;
	}
}
