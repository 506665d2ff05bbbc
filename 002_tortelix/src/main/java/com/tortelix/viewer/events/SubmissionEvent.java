/*
 * Carries a SubmissionRecord as a viewer event; the constructor stores it through setRecord, and
 * the record can be replaced afterwards, so the event is not immutable.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.SubmissionRecord;

public class SubmissionEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "SubmissionEvent";
	private SubmissionRecord record;
	
	public SubmissionEvent(SubmissionRecord record)
	{
		super(EVENT_NAME);
		
		setRecord(record);
	}

	public SubmissionRecord getRecord()
	{
		return record;
	}

	public void setRecord(SubmissionRecord record)
	{
		this.record = record;
	}

}
