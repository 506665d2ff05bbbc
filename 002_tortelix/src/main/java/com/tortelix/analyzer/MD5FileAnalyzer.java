package com.tortelix.analyzer;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * Creates an MD5 checksum of a data source
 */
public class MD5FileAnalyzer extends FileAnalyzer {
    private final static Logger logger=Logger.getLogger(MD5FileAnalyzer.class);
    
	@Override
	public com.tortelix.analyzer.results.AnalysisResult analyze(AnalyzedFile file) throws IOException {
		com.tortelix.analyzer.results.Md5Result md5Result = null;
		
		// Zero-length sources and those where hasContent() is false get no result, and null is returned.
		if(file.getSize()>0 && file.hasContent()==true) {
			md5Result=new com.tortelix.analyzer.results.Md5Result();
			logger.debug("Calc MD5 for : " + file.getFilename());

			// If MD5 is unavailable, the trace is printed and the result is still returned with setMd5
			// never called.
			try {
				md5Result.setMd5(md5(file.getContent()));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			logger.debug("Calc MD5 for : " + file.getFilename() + " DONE");
		}
		
		return md5Result;
	}

	@Override
	protected void init() {
	}	
    protected byte[] md5(byte[] fileContent) throws NoSuchAlgorithmException {
    		MessageDigest digest = MessageDigest.getInstance("MD5");

    		digest.reset();
    		digest.update(fileContent);
    		
        byte[] result = digest.digest();

        return result;
    }
}
