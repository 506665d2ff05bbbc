package com.tortelix.analyzer.results.handler;

/**
 * Standard management interface naming the values QueryManagerResultsStatus reads from its
 * handler.
 */
public interface QueryManagerResultsStatusMBean {
	public int getImagesAnalyzed();

	public int getImagesQueried();

	public boolean getAnalyzerCompleted();
}
