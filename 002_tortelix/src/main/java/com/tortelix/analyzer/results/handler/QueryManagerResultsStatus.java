/*
 * Publishes a QueryManagerResultsHandler's analyzed and queried counts and its completion flag as
 * a management bean. Each getter reads the handler's current value. The handler creates and
 * registers this object during its own construction.
 */
package com.tortelix.analyzer.results.handler;

import com.tortelix.jmx.SRMBean;

public class QueryManagerResultsStatus implements SRMBean, QueryManagerResultsStatusMBean {

    private QueryManagerResultsHandler handler;

    public QueryManagerResultsStatus(QueryManagerResultsHandler h) {
    	handler = h;
    }

	@Override
	public boolean getAnalyzerCompleted() {
		return handler.getAnalyzerCompleted();
	}

	@Override
	public int getImagesAnalyzed() {
		return handler.getImagesAnalyzed();
	}

	@Override
	public int getImagesQueried() {
		return handler.getImagesQueried();
	}
}
