package com.tortelix.analyzer;

import java.io.IOException;

/**
 * Creates a thumbnail result for video sources without decoding any frames.
 * 
 */
public class VideoAnalyzer extends K {

	@Override
	public com.tortelix.analyzer.results.I analyze(J file) throws IOException {
		
		// Returns null when M() is false. Otherwise only X is copied, for O sources, and no frames
		// are decoded.
		if(file.M()==false) return null;
		
		com.tortelix.analyzer.results.O result = new com.tortelix.analyzer.results.O();
        if(file instanceof O) {
            result.B(((O)file).X());
        }

		return result;
	}

	@Override
	protected void A() {
	}	
}
