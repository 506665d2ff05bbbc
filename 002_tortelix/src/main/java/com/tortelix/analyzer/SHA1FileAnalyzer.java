package com.tortelix.analyzer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * Creates an SHA1 checksum of a data source
 */
public class SHA1FileAnalyzer extends FileAnalyzer {
    private final static Logger logger=Logger.getLogger(SHA1FileAnalyzer.class);
    
	@Override
	public com.tortelix.analyzer.results.AnalysisResult analyze(AnalyzedFile file) throws IOException {
		com.tortelix.analyzer.results.Sha1Result sha1Result = null;
		
		// Zero-length sources and those where hasContent() is false get no result, and null is returned
		// instead.
		if(file.getSize()>0 && file.hasContent()==true) {
			sha1Result=new com.tortelix.analyzer.results.Sha1Result();
			logger.debug("Calc SHA1 for : " + file.getFilename());

			// If SHA-1 is unavailable, the trace is printed and the result is still returned with
			// setSha1 never called.
			try {
				sha1Result.setSha1(sha1(file.getContent()));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			logger.debug("Calc SHA1 for : " + file.getFilename() + " DONE");
		}
		
		return sha1Result;
	}

	@Override
	protected void init() {
	}	
    protected byte[] sha1(byte[] fileContent) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    		MessageDigest digest = MessageDigest.getInstance("SHA-1");

    		digest.reset();
    		digest.update(fileContent);
    		
        byte[] result = digest.digest();

        return result;
    }
}
