/*
 * Hands the stream from surfData.B() to com.tortelix.common.A.A_2.A and wraps the returned list in
 * a new result object, returning null when that list is null or empty.
 */
package com.tortelix.analyzer;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class JPegFileAnalyzer extends B {

	private static final Logger logger = Logger.getLogger(JPegFileAnalyzer.class);
	
	@Override
	public com.tortelix.analyzer.results.F analyze(C surfData)
			throws IOException {
		
		com.tortelix.analyzer.results.A_2 analisysResult = null;

		logger.debug("Extracting EXIF tags: " + surfData.H()); 
		List tags = com.tortelix.common.A.A_2.A(surfData.B());
		logger.debug("Extracting EXIF tags: " + surfData.H() + " DONE"); 
		
		// Null and empty lists both leave the result null.
		if (tags != null && tags.size() > 0) {
			analisysResult = new com.tortelix.analyzer.results.A_2();
			analisysResult.H(tags);
		}
		logger.debug("Setting EXIF tags: " + surfData.H() + " DONE"); 
		return analisysResult;
	}

	protected void A() {
	}
}
