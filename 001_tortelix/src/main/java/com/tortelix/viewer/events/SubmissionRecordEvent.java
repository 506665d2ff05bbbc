/*
 * Carries a SubmissionRecord in a ViewerEvent whose type is the class's fully qualified name, not
 * a short literal.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.SubmissionRecord;

public class SubmissionRecordEvent extends AppEvent implements ViewerEvent {

    /**
     * Resolves to "com.tortelix.viewer.events.SubmissionRecordEvent", so listeners matching on the
     * short name used by the other events will not match it.
     */
    public static final String EVENT_TYPE = SubmissionRecordEvent.class.getName();

    protected SubmissionRecord submissionRecord;

    public SubmissionRecordEvent(SubmissionRecord submissionRecord) {
        // Uses the implicit no-arg superclass constructor and then sets the type string.
        setEventType(EVENT_TYPE);
        setSubmissionRecord(submissionRecord);
    }

    public SubmissionRecord getSubmissionRecord() {
        return submissionRecord;
    }

    public void setSubmissionRecord(SubmissionRecord submissionRecord) {
        this.submissionRecord = submissionRecord;
    }

}
