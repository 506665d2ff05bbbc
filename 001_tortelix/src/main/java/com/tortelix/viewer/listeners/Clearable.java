package com.tortelix.viewer.listeners;

/**
 * Implemented by GUI elements that can be cleared out.
 *
 */
public interface Clearable {
	/**
	 * KeyholePanel implements this by passing a null submission to setSubmission.
	 */
	void clear();
}
