package com.tortelix.analyzer;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * Creates an MD5 checksum of a data source
 */
public class MD5FileAnalyzer extends K {
    private final static Logger logger=Logger.getLogger(MD5FileAnalyzer.class);
    
	@Override
	public com.tortelix.analyzer.results.I analyze(J file) throws IOException {
		com.tortelix.analyzer.results.M md5Result = null;
		
		// Zero-length sources and those where M() is false get no result, and null is returned.
		if(file.R()>0 && file.M()==true) {
			md5Result=new com.tortelix.analyzer.results.M();
			logger.debug("Calc MD5 for : " + file.H());

			// If MD5 is unavailable, the trace is printed and the result is still returned with D
			// never called.
			try {
				md5Result.D(md5(file.O()));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			logger.debug("Calc MD5 for : " + file.H() + " DONE");
		}
		
		return md5Result;
	}

	@Override
	protected void A() {
	}	
    protected byte[] md5(byte[] fileContent) throws NoSuchAlgorithmException {
    		MessageDigest digest = MessageDigest.getInstance("MD5");

    		digest.reset();
    		digest.update(fileContent);
    		
        byte[] result = digest.digest();

        return result;
    }
}
