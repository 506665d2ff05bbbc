/*
 * Fixes the order an analyzer is used in: initialize merges the configuration map into the
 * instance's own map and runs init, where a subclass turns the parameters into its settings, and
 * only then is analyze called.
 */
package com.tortelix.analyzer;

import com.tortelix.analyzer.results.AnalysisResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the analyzers named in the agent configuration. The agent creates each one by class
 * name, hands it the parameters of its configuration entry through initialize, and then calls
 * analyze once per file, from several threads at a time.
 */
public abstract class FileAnalyzer {

	/**
	 * Filled only by initialize; getInitializationParameters returns this map itself, not a copy.
	 */
	private final Map<String, Object> initializationParameters = new HashMap<String, Object>();

	/**
	 * Returns the result of this analyzer for the file, or null when it has nothing to say about
	 * it.
	 */
	public abstract AnalysisResult analyze(AnalyzedFile file) throws IOException;

	/**
	 * Called once after the initialization parameters are set; reads them into the analyzer's
	 * settings.
	 */
	protected abstract void init();

	public Map<String, Object> getInitializationParameters() {
		return initializationParameters;
	}

	/**
	 * Takes the parameters of the configuration entry (a null map gives none) and runs init.
	 */
	public void initialize(Map<String, Object> parameters) {
		if (parameters != null) {
			// Calling initialize twice merges the second map into the first, a repeated key taking
			// the newer value, and runs init again.
			initializationParameters.putAll(parameters);
		}
		init();
	}
}
