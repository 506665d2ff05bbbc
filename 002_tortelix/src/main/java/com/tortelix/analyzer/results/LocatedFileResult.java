/*
 * Base of every where-found result. Whatever the subclass, it is stored under the single key
 * "LocatedFileResult", so a FileSignatureResult holds at most one location per file; its topic is
 * the event name.
 */
package com.tortelix.analyzer.results;

import java.io.File;

/**
 * A file the file locator found and its filter accepted: where it is and its detected mimetype.
 */
public class LocatedFileResult extends AnalysisResult {

	private static final String KEY = "LocatedFileResult";

	protected String location;

	public LocatedFileResult() {
		super();
	}

	public LocatedFileResult(File file, String mimeType) {
		super();
		setFile(file);
		// The location is the absolute path, so a relative File is resolved against the working
		// directory; file must not be null.
		setLocation(file.getAbsolutePath());
		setMimeType(mimeType);
	}

	/**
	 * The key the located-file result is kept under in a FileSignatureResult, whatever its
	 * subclass.
	 */
	public static Object getKey() {
		return KEY;
	}

	@Override
	public Object getAttributeKey() {
		return getKey();
	}

	/**
	 * The full path of the file.
	 */
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * The topic the result is posted under on the event bus.
	 */
	public void setTopic(String topic) {
		setEventName(topic);
	}
}
