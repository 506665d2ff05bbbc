package com.tortelix.analyzer;

/**
 * Standard management interface naming the values AnalyzerManagerStatus publishes.
 */
public interface AnalyzerManagerStatusMBean {
	public int getImagesLocated();
	public int getImagesAnalyzed();
	public int getImagesSkipped();
	public boolean getLocatorCompleted();
}
