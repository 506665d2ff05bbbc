/*
 * Specialises ImageNoteEvent by fixing the event name, handing DELETE_IMAGE_NOTE_EVENT_NAME and
 * the given ImageNote to the parent constructor.
 */
package com.tortelix.viewer.events;

import com.tortelix.protocol.requests.ImageNote;

public class DeleteImageNoteEvent extends ImageNoteEvent {

	public static final String DELETE_IMAGE_NOTE_EVENT_NAME = "DeleteImageNoteEvent";

	public DeleteImageNoteEvent(ImageNote note) {
		super(DELETE_IMAGE_NOTE_EVENT_NAME, note);
	}

}
