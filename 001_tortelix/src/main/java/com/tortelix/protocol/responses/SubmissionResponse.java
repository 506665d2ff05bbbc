/*
 * Response pairing the image id and submission id produced by a submission, each set and read
 * through plain accessors.
 */
package com.tortelix.protocol.responses;

import java.io.Serializable;

public class SubmissionResponse implements Serializable, Response {
	static final long serialVersionUID = 4189659083890215391L;		
	
	private long imageId;
	private long submissionId;
	
	public long getSubmissionId() {
		return submissionId;
	}
	public void setSubmissionId(long submissionId) {
		this.submissionId = submissionId;	
	}
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	public long getImageId() {
		return imageId;
	}
}
