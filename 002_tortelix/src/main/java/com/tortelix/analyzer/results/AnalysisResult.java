/*
 * Base result type: holds the file and mimetype that every result shares, and supplies the key
 * under which FileSignatureResult stores the result.
 */
package com.tortelix.analyzer.results;

import com.tortelix.events.AppEvent;

import java.io.File;

/**
 * What an analyzer, the file locator or the agent says about one file. Results travel on the
 * event bus too (the locator's results handler posts them), so each is an event whose name is
 * its topic.
 */
public class AnalysisResult extends AppEvent {

	protected File file;
	protected String mimeType;

	public AnalysisResult() {
		super();
	}

	/**
	 * The file the result is about; null for a file that is not on a disk (a recovered deleted
	 * file).
	 */
	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * The key this result is kept under in a FileSignatureResult; one key per kind of result.
	 */
	public Object getAttributeKey() {
		// Because the key is the class name, two results of the same class replace each other in a
		// FileSignatureResult; LocatedFileResult overrides it so that all its subclasses share one
		// key.
		return getClass().getName();
	}
}
