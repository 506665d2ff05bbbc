/*
 * Reports a selected image by two indexes and stamps the moment of creation.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

/**
 * Signals that an image was selected and records when the selection
 * happened.
 * 
 */
public class ImageSelectedEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "ImageSelectedEvent";

	protected int imageIndex;
	protected int selectionIndex;
	/**
	 * A System.nanoTime value, useful only as a difference from another reading in the same JVM,
	 * not as a wall-clock time; if the event is serialized, this transient field is skipped and
	 * reads back as 0.
	 */
	protected transient long selectedAt;

	public ImageSelectedEvent(int imageIndex, int selectionIndex)
	{
		super(EVENT_NAME);
		
		setImageIndex(imageIndex);
		setSelectionIndex(selectionIndex);
		this.selectedAt = System.nanoTime();
	}

	public int getImageIndex()
	{
		return imageIndex;
	}

	public void setImageIndex(int imageIndex)
	{
		this.imageIndex = imageIndex;
	}

	public long getSelectedAt()
	{
		return selectedAt;
	}

	public int getSelectionIndex()
	{
		return selectionIndex;
	}

	public void setSelectionIndex(int selectionIndex)
	{
		this.selectionIndex = selectionIndex;
	}
	
}
