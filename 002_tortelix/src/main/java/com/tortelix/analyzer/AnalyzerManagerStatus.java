/*
 * Exposes an AnalyzerManager's located, analyzed and skipped image counters and its
 * locator-completed flag as a management bean. Each getter reads the manager's current value on
 * every call rather than keeping a copy.
 */
package com.tortelix.analyzer;

import com.tortelix.jmx.SRMBean;

public class AnalyzerManagerStatus implements SRMBean, AnalyzerManagerStatusMBean {

	private AnalyzerManager analyzerManager;

	public AnalyzerManagerStatus(AnalyzerManager analyzerManager) {
        this.analyzerManager = analyzerManager;
	}

	@Override
	public int getImagesAnalyzed() {
		return analyzerManager.imagesAnalyzed.get();
	}

	@Override
	public int getImagesLocated() {
		return analyzerManager.imagesLocated.get();
	}

	@Override
	public int getImagesSkipped() {
		return analyzerManager.imagesSkipped.get();
	}

	@Override
	public boolean getLocatorCompleted() {
		return analyzerManager.isLocatorCompleted();
	}
}
