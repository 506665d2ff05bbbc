package com.tortelix.analyzer;

import java.io.IOException;

/**
 * Creates a thumbnail result for video sources without decoding any frames.
 * 
 */
public class VideoAnalyzer extends FileAnalyzer {

	@Override
	public com.tortelix.analyzer.results.AnalysisResult analyze(AnalyzedFile file) throws IOException {
		
		// Returns null when hasContent() is false. Otherwise only the condition is copied, for DeletedFileSource sources, and no frames
		// are decoded.
		if(file.hasContent()==false) return null;
		
		com.tortelix.analyzer.results.ThumbnailResult result = new com.tortelix.analyzer.results.ThumbnailResult();
        if(file instanceof DeletedFileSource) {
            result.setCondition(((DeletedFileSource)file).getCondition());
        }

		return result;
	}

	@Override
	protected void init() {
	}	
}
