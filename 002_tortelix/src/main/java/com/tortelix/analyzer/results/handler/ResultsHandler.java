/*
 * Receives results one at a time through handle. setPostTopics sets the topics the handler posts
 * under, setOperationMode switches between asking the manager and answering locally, and shutdown
 * ends its work; the setters take plain values with no checks here.
 */
package com.tortelix.analyzer.results.handler;

import com.tortelix.analyzer.results.AnalysisResult;

import java.util.ArrayList;

/**
 * Takes the results the agent produces: the file locator's handler gets one LocatedFileResult per
 * file found, the analyzers' handler one FileSignatureResult per file analyzed. Both are named in
 * the agent configuration and created by class name.
 */
public interface ResultsHandler {

	void handle(AnalysisResult result);

	/**
	 * The post-topics of the handler's configuration entry.
	 */
	void setPostTopics(ArrayList<String> postTopics);

	/**
	 * True while the program is connected to the manager: lookups go to it. False: results are
	 * answered locally.
	 */
	void setOperationMode(boolean bRemoteOperation);

	void shutdown();
}
