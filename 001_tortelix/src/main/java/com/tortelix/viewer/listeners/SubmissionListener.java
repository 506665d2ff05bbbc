package com.tortelix.viewer.listeners;

import com.tortelix.submission.ImageSubmission;

/**
 * Receives the submission whose details should be shown in this component.
 */
public interface SubmissionListener {

	void setSubmission(ImageSubmission c);

}
