package com.tortelix.analyzer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

/**
 * Creates an SHA1 checksum of a data source
 */
public class SHA1FileAnalyzer extends K {
    private final static Logger logger=Logger.getLogger(SHA1FileAnalyzer.class);
    
	@Override
	public com.tortelix.analyzer.results.I analyze(J file) throws IOException {
		com.tortelix.analyzer.results.J sha1Result = null;
		
		// Zero-length sources and those where M() is false get no result, and null is returned
		// instead.
		if(file.R()>0 && file.M()==true) {
			sha1Result=new com.tortelix.analyzer.results.J();
			logger.debug("Calc SHA1 for : " + file.H());

			// If SHA-1 is unavailable, the trace is printed and the result is still returned with
			// D never called.
			try {
				sha1Result.D(sha1(file.O()));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			logger.debug("Calc SHA1 for : " + file.H() + " DONE");
		}
		
		return sha1Result;
	}

	@Override
	protected void A() {
	}	
    protected byte[] sha1(byte[] fileContent) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    		MessageDigest digest = MessageDigest.getInstance("SHA-1");

    		digest.reset();
    		digest.update(fileContent);
    		
        byte[] result = digest.digest();

        return result;
    }
}
