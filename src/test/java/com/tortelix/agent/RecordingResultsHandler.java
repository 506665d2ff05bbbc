/*
 * Collects every analysis result passed to handle into one static list shared by all instances;
 * tests read it with getResults and reset it with clear. The static synchronized methods and the
 * block in handle use the same class lock, so appends from the agent and reads from the test never
 * interleave.
 */
package com.tortelix.agent;

import com.tortelix.analyzer.results.AnalysisResult;
import com.tortelix.analyzer.results.FileSignatureResult;
import com.tortelix.analyzer.results.handler.ResultsHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The analyzers' results handler of the tests: keeps every result the agent hands it. The agent
 * creates it by class name from the configuration, so the results are kept in a static list.
 */
public class RecordingResultsHandler implements ResultsHandler {
	private static final List<FileSignatureResult> results = new ArrayList<FileSignatureResult>();

	public static synchronized void clear() {
		results.clear();
	}

	public static synchronized List<FileSignatureResult> getResults() {
		// Returns a copy, so the caller can iterate while results keep arriving.
		return new ArrayList<FileSignatureResult>(results);
	}

	public void handle(AnalysisResult result) {
		synchronized (RecordingResultsHandler.class) {
			results.add((FileSignatureResult) result);
		}
	}

	public void setPostTopics(ArrayList<String> postTopics) {
	}

	public void setOperationMode(boolean bRemoteOperation) {
	}

	public void shutdown() {
	}
}
