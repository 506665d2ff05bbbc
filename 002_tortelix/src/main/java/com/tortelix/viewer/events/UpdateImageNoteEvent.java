/*
 * Fixes the ImageNoteEvent name to UPDATE_IMAGE_NOTE_EVENT_NAME and passes the given ImageNote to
 * the parent constructor unchanged.
 */
package com.tortelix.viewer.events;

import com.tortelix.protocol.requests.ImageNote;

public class UpdateImageNoteEvent extends ImageNoteEvent {

	public static final String UPDATE_IMAGE_NOTE_EVENT_NAME = "UpdateImageNoteEvent";

	public UpdateImageNoteEvent(ImageNote note) {
		super(UPDATE_IMAGE_NOTE_EVENT_NAME, note);
	}

}
