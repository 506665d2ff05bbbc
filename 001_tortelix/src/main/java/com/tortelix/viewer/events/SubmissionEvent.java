/*
 * Carries one SubmissionRecord in a ViewerEvent typed SUBMISSION_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.SubmissionRecord;

public class SubmissionEvent extends AppEvent implements ViewerEvent {

    public static final String SUBMISSION_EVENT = "SubmissionEvent";

    private SubmissionRecord submissionRecord;

    /**
     * The record passes through the public setter. It can be replaced, or set to null, after
     * construction.
     */
    public SubmissionEvent(SubmissionRecord aSubmissionRecord) {
        super(SUBMISSION_EVENT);
        this.setSubmissionRecord(aSubmissionRecord);
    }

    public SubmissionRecord getSubmissionRecord() {
        return (submissionRecord);
    }

    public void setSubmissionRecord(SubmissionRecord submissionRecord) {
        this.submissionRecord = submissionRecord;
    }

}
