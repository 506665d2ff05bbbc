package com.tortelix.viewer.offline;

import com.tortelix.image.ImageSubmission;
import com.tortelix.protocol.requests.SubmissionRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A class to keep track of associated image submission and pending commands.
 */
public class SubmissionHistory implements Serializable {

	private ImageSubmission imageSignature;
	private ArrayList<PendingCommand> submissions = new ArrayList<PendingCommand> ();
	/**
	 * Fixed so stored histories still deserialize. Changing it makes previously saved instances
	 * unreadable.
	 */
	static final long serialVersionUID = 4470894169422792027L;

	public SubmissionHistory (ImageSubmission signature) {
		this.imageSignature = signature;
	}
	/**
	 * Replace the first submission with this new one and return the replaced request.
	 */
	public SubmissionRecord replaceFirstSubmission(PendingCommand submission) {
		// Throws IndexOutOfBoundsException when there are no submissions, and ClassCastException
		// if the first request isn't a SubmissionRecord.
		SubmissionRecord originalSubmission = (SubmissionRecord) submissions.get(0).getRequest();
		submissions.set(0, submission);
		return originalSubmission;
	}
	/**
	 * A method to add a pending submission.
	 */
	public void addSubmission(PendingCommand submission) {
		submissions.add(submission);
	}
	/**
	 * @return Returns the imageSignature.
	 */
	public ImageSubmission getImageSignature() {
		return imageSignature;
	}
	/**
	 * Return an iterator on {@link PendingCommand}s
	 */
	public Iterator<PendingCommand> submissionIterator() {
		// Live iterator over the list. Adding a submission while iterating causes a
		// ConcurrentModificationException.
		return submissions.iterator();
	}
}
