/*
 * Callback for views that display one scan result chosen elsewhere.
 */
package com.tortelix.viewer.listeners;

import com.tortelix.scan.ScanResult;

public interface SubmissionListener {

	void setSubmission(ScanResult c);

}
