/*
 * Plain key/value holder filled through its setters; both fields stay null until set.
 */
package com.tortelix.agent.config;

/**
 * One key/value parameter of an analyzer's configuration entry (a param element).
 */
public class AnalyzerParam {
	protected String key;
	protected String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
