/*
 * Viewer event pairing a ScanResult with a SubmissionRecord; having no setters, both are fixed at
 * construction and returned as the same references.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.scan.ScanResult;
import com.tortelix.protocol.requests.SubmissionRecord;

public class SubmissionRecordDeletedEvent extends AppEvent implements ViewerEvent {

	public static final String SUBMISSION_RECORD_DELETED_EVENT_NAME = "SubmissionRecordDeletedEvent";

	private ScanResult image;

	private SubmissionRecord record;

	/**
	 * Neither argument is checked, so either may be null.
	 */
	public SubmissionRecordDeletedEvent(ScanResult image, SubmissionRecord record) {
		super(SUBMISSION_RECORD_DELETED_EVENT_NAME);
		this.image = image;
		this.record = record;
	}

	public SubmissionRecord getRecord() {
		return this.record;
	}

	public ScanResult getImage() {
		return this.image;
	}
}
