/*
 * Computes the MD5 digest of the bytes from surfData.N() and stores it in a new result when
 * surfData.Q() is positive; otherwise null is returned.
 */
package com.tortelix.analyzer;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class MD5FileAnalyzer extends B {

	private static final Logger logger = Logger
			.getLogger(MD5FileAnalyzer.class);

	@Override
	public com.tortelix.analyzer.results.F analyze(C surfData)
			throws IOException {

		com.tortelix.analyzer.results.I analisysResult = null;

		if (surfData.Q() > 0) {
			analisysResult = new com.tortelix.analyzer.results.I();
			logger.debug("Calc MD5 for : " + surfData.H());
			try {
				byte[] mdbytes = this.digest(surfData.N());
				analisysResult.A(mdbytes);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			logger.debug("Calc MD5 for : " + surfData.H() + " DONE");
		}

		return analisysResult;
	}

	@Override
	protected void A() {}

	protected byte[] digest(byte[] fileBytes) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.reset();
		md.update(fileBytes);
		// For MD5, digest() returns 16 bytes.
		byte[] mdbytes = md.digest();

		return mdbytes;
	}

}
