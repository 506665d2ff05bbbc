/*
 * Computes the SHA-1 digest of the bytes from surfData.N() and stores it in a new G result when
 * surfData.Q() is positive; otherwise null is returned.
 */
package com.tortelix.analyzer;

import com.tortelix.analyzer.results.G;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class SHA1FileAnalyzer extends B {

	private static final Logger logger = Logger
			.getLogger(SHA1FileAnalyzer.class);

	@Override
	public com.tortelix.analyzer.results.F analyze(C surfData) throws IOException {

		G analisysResult = null;

			if (surfData.Q() > 0) {
				analisysResult = new G();

				logger.debug("Calc SHA1 for : " + surfData.H());

				try {
					byte[] mdbytes = this.sha1Digest(surfData
							.N());
					analisysResult.A(mdbytes);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}

				logger.debug("Calc SHA1 for : " + surfData.H() + " DONE");

			}
		
		return analisysResult;
		
	}

	@Override
	protected void A() {
		
	}

	/**
	 * UnsupportedEncodingException is an IOException, so it would pass through analyze's throws
	 * clause uncaught.
	 */
	protected byte[] sha1Digest(byte[] fileBytes)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.reset();

		md.update(fileBytes);
		byte[] out = md.digest();

		return out;
	}

}
