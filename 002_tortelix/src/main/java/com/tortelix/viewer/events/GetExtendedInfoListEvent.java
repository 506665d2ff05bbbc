/*
 * Carries a list of ScanResult images under EVENT_NAME; unlike the ViewerEvent classes beside it,
 * it does not implement ViewerEvent, and setImages stores the given list by reference.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.scan.ScanResult;

import java.util.List;

public class GetExtendedInfoListEvent extends AppEvent
{
	public static final String EVENT_NAME = "GetExtendedInfoListEvent";
	
	private List<ScanResult> images;
	
	public GetExtendedInfoListEvent(List<ScanResult> images)
	{
		super(EVENT_NAME);
		setImages(images);
	}

	public List<ScanResult> getImages()
	{
		return images;
	}

	public void setImages(List<ScanResult> images)
	{
		this.images = images;
	}

}
