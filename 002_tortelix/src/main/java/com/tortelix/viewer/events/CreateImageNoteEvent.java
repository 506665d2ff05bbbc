package com.tortelix.viewer.events;

import com.tortelix.protocol.requests.ImageNote;

/**
 * Signals that a new note should be created for an image.
 * 
 */
public class CreateImageNoteEvent extends ImageNoteEvent
{
	/**
	 * Hides the parent's EVENT_NAME so this subtype is sent under its own name.
	 */
	public static final String EVENT_NAME = "CreateImageNoteEvent";

	public CreateImageNoteEvent(ImageNote note)
	{
		super(EVENT_NAME, note);
	}

}
