/*
 * Viewer event carrying one SubmissionRecord, which setRecord can replace.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.SubmissionRecord;

public class SubmissionRecordEvent extends AppEvent implements ViewerEvent {

	/**
	 * Fully qualified class name, so moving or renaming the class changes the event name that
	 * receivers must match.
	 */
	public static final String SUBMISSION_RECORD_EVENT_CLASS_NAME = SubmissionRecordEvent.class
			.getName();

	protected SubmissionRecord record;

	public SubmissionRecordEvent(SubmissionRecord record) {
		// The implicit no-argument superclass constructor runs first, and the name is assigned
		// here instead.
		setEventName(SUBMISSION_RECORD_EVENT_CLASS_NAME);
		this.setRecord(record);
	}

	public SubmissionRecord getRecord() {
		return record;
	}

	public void setRecord(SubmissionRecord record) {
		this.record = record;
	}

}
