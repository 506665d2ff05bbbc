package com.tortelix.analyzer;

import com.tortelix.analyzer.results.Q;

import org.apache.log4j.Logger;

public class RawFileAnalyzer extends K {
	private final static Logger logger=Logger.getLogger(RawFileAnalyzer.class);

	@Override
	public com.tortelix.analyzer.results.I analyze(J file) {
		
		// H instances give null; every other source is copied field by field into a new Q.
		if(file instanceof H) {
			return null;
		}
		
		Q myFile = new Q();
		
		myFile.I(file.G());
		myFile.J(file.E());
		myFile.H(file.F());
		myFile.R(file.Q());
		myFile.O(file.H());
		myFile.Q(file.K());
		myFile.G(file.R());
		myFile.P(file.J());
		return myFile;
	}

	@Override
	protected void A() {
	}	
}
