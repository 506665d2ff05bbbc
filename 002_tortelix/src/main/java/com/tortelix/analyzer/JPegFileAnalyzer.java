package com.tortelix.analyzer;

import com.tortelix.analyzer.results.ExifResult;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class JPegFileAnalyzer extends FileAnalyzer {
	private final static Logger logger=Logger.getLogger(JPegFileAnalyzer.class);
	
	@Override
	public com.tortelix.analyzer.results.AnalysisResult analyze(AnalyzedFile jpegFile) throws IOException {
		// Stays null when hasContent() is false, or when no tags come back.
		com.tortelix.analyzer.results.AnalysisResult result=null;
		
		if(jpegFile.hasContent()==true) {
			logger.debug("Extracting EXIF tags: "+ jpegFile.getFilename());
			List tags = com.tortelix.common.metadata.ExifReader.readTags(jpegFile.getInputStream());
			logger.debug("Extracting EXIF tags: "+ jpegFile.getFilename() +" DONE");
			// A null or empty tag list gives no result object, so callers get null rather than an
			// empty ExifResult.
			if(tags!=null && tags.size()>0) {
				result = new ExifResult();
				((ExifResult)result).setTags(tags);
			}
			
			logger.debug("Setting EXIF tags: "+ jpegFile.getFilename() +" DONE");
		}
		
		return result;
	}

	@Override
	protected void init() {
	}	
}
