/*
 * Holds a SHA-1 digest that FileSignatureResult.addAttribute also copies into its own sha1 field.
 */
package com.tortelix.analyzer.results;

/**
 * The SHA-1 digest of a file's content (SHA1FileAnalyzer).
 */
public class Sha1Result extends AnalysisResult {

	protected byte[] sha1;

	public Sha1Result() {
		super();
	}

	public byte[] getSha1() {
		return sha1;
	}

	public void setSha1(byte[] sha1) {
		this.sha1 = sha1;
	}
}
