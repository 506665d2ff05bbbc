/*
 * Returns a new J result carrying the value of R() when the input is an E, and a J with nothing
 * set otherwise.
 */
package com.tortelix.analyzer;

import java.io.IOException;

public class VideoAnalyzer extends B {

	@Override
	public com.tortelix.analyzer.results.F analyze(C surfData)
			throws IOException {
		
		com.tortelix.analyzer.results.J analisysResult = new com.tortelix.analyzer.results.J();
		
		if (surfData instanceof E) {
			E vid_surfData = (E) surfData;
			
			analisysResult.A( vid_surfData.R());
		}
		return analisysResult;
	}

	@Override
	protected void A() {
	}
}
