/*
 * Holds an MD5 digest that FileSignatureResult.addAttribute also copies into its own md5 field.
 */
package com.tortelix.analyzer.results;

/**
 * The MD5 digest of a file's content (MD5FileAnalyzer).
 */
public class Md5Result extends AnalysisResult {

	protected byte[] md5;

	public Md5Result() {
		super();
	}

	public byte[] getMd5() {
		return md5;
	}

	public void setMd5(byte[] md5) {
		this.md5 = md5;
	}
}
