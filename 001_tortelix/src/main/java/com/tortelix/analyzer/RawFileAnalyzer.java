/*
 * Builds a new L result by copying eight values from the input object, one setter per getter, and
 * always returns it.
 */
package com.tortelix.analyzer;

import com.tortelix.analyzer.results.L;

import org.apache.log4j.Logger;

public class RawFileAnalyzer extends B {

	private static final Logger logger = Logger
			.getLogger(RawFileAnalyzer.class);

	@Override
	public com.tortelix.analyzer.results.F analyze(C surfData) {

		L analisysResult = new L();

		// Both branches make the same four copies, so whether the input is an E does not change
		// the result.
		if (surfData instanceof E) {

			analisysResult.E(surfData.G());

			analisysResult.F(surfData.E());

			analisysResult.D(surfData.F());

			analisysResult.K(surfData.P());
			
		} else {
			
			analisysResult.E(surfData.G());

			analisysResult.F(surfData.E());

			analisysResult.D(surfData.F());

			analisysResult.K(surfData.P());

		}

		analisysResult.H(surfData.H());

		analisysResult.J(surfData.K());

		analisysResult.C(surfData.Q());

		analisysResult.I(surfData.J());
		return analisysResult;
	}

	

	@Override
	protected void A() {
	}

}
