package com.tortelix.analyzer;

import com.tortelix.analyzer.results.A;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class JPegFileAnalyzer extends K {
	private final static Logger logger=Logger.getLogger(JPegFileAnalyzer.class);
	
	@Override
	public com.tortelix.analyzer.results.I analyze(J jpegFile) throws IOException {
		// Stays null when M() is false, or when no tags come back.
		com.tortelix.analyzer.results.I result=null;
		
		if(jpegFile.M()==true) {
			logger.debug("Extracting EXIF tags: "+ jpegFile.H());
			List tags = com.tortelix.common.A.A.A(jpegFile.B());
			logger.debug("Extracting EXIF tags: "+ jpegFile.H() +" DONE");
			// A null or empty tag list gives no result object, so callers get null rather than an
			// empty A.
			if(tags!=null && tags.size()>0) {
				result = new A();
				((A)result).H(tags);
			}
			
			logger.debug("Setting EXIF tags: "+ jpegFile.H() +" DONE");
		}
		
		return result;
	}

	@Override
	protected void A() {
	}	
}
