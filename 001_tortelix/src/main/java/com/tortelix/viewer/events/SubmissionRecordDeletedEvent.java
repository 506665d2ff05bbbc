/*
 * Pairs the ImageSubmission that was removed with its SubmissionRecord, typed
 * SUBMISSION_RECORD_DELETED_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.images.ImageSubmission;
import com.tortelix.protocol.requests.SubmissionRecord;

/**
 * Carries a deleted image and its submission record.
 */
public class SubmissionRecordDeletedEvent extends AppEvent implements ViewerEvent {

    public static final String SUBMISSION_RECORD_DELETED_EVENT = "SubmissionRecordDeletedEvent";

    /**
     * Assigned only in the constructor, since there are no setters. Either may be null, because
     * the constructor checks nothing.
     */
    private ImageSubmission image;
    private SubmissionRecord submissionRecord;

    public SubmissionRecordDeletedEvent(ImageSubmission image, SubmissionRecord submissionRecord) {
        super(SUBMISSION_RECORD_DELETED_EVENT);
        this.image = image;
        this.submissionRecord = submissionRecord;
    }

    public SubmissionRecord getSubmissionRecord() {
        return submissionRecord;
    }

    public ImageSubmission getImage() {
        return image;
    }
}
