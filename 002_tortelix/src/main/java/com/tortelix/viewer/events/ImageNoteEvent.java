/*
 * Base event carrying an ImageNote; the two-argument constructor lets subclasses such as a
 * create-note event use their own name, while the one-argument form falls back to EVENT_NAME. It
 * does not implement ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.protocol.requests.ImageNote;

public class ImageNoteEvent extends AppEvent
{
	public static final String EVENT_NAME = "ImageNoteEvent";
	private ImageNote note;

	public ImageNoteEvent(String eventName, ImageNote note)
	{
		super(eventName);
		setNote(note);
	}
	
	public ImageNoteEvent(ImageNote note)
	{
		this(EVENT_NAME, note);
	}

	public ImageNote getNote()
	{
		return note;
	}

	public void setNote(ImageNote note)
	{
		this.note = note;
	}
	
}
