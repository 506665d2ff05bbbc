/*
 * Maps an analysis result to the name of a file group, which picks the analyzers the agent runs
 * beside the Global ones.
 */
package com.tortelix.fileclassifier;

import com.tortelix.analyzer.results.AnalysisResult;

/**
 * Names the group of a file (Image, JPeg, Video ... or Global); the agent runs the analyzers
 * configured for that group and those configured for Global.
 */
public interface FileClassifier {

	String classifyFile(AnalysisResult result);
}
