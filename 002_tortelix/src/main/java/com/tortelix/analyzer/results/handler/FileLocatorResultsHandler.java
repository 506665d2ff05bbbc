/*
 * Forwards located-file results onto the event bus. handle ignores anything that is not a
 * LocatedFileResult and posts the result once per configured post topic. buildTopic ignores its
 * arguments and returns a fixed name, so every post carries the same topic. setPostTopics must be
 * called before a located file arrives, because handle iterates the list directly.
 */
package com.tortelix.analyzer.results.handler;

import com.tortelix.eventbus.EventBus;
import com.tortelix.analyzer.results.AnalysisResult;
import com.tortelix.analyzer.results.LocatedFileResult;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class FileLocatorResultsHandler implements ResultsHandler {
	protected ArrayList<String> postTopics = null;
	static final Logger logger = Logger.getLogger(FileLocatorResultsHandler.class); 

	public void handle( AnalysisResult result) {

		LocatedFileResult r = null;
		
		if ( result instanceof LocatedFileResult ) {
			logger.debug("Located: " + ((LocatedFileResult) result).getLocation() + " MimeType: " + ((LocatedFileResult)result).getMimeType());
			r = (LocatedFileResult) result;

			for (String t: this.postTopics) {
				String _t = this.buildTopic(t, r);
								
				// The same result object is reused for every post, with its topic overwritten each
				// time.
				r.setTopic(_t);
				logger.debug("Sending " + _t);
				EventBus.getInstance().post( r );
			}
		}
	}

	
	private String buildTopic(String t, LocatedFileResult r) {
		return "FileLocatorAnalysisResult";
	}


	public void setPostTopics(ArrayList<String> postTopics) {
		this.postTopics = postTopics;
		
	}


	/**
	 * Operation mode has no effect on this handler.
	 */
	public void setOperationMode(boolean bRemoteOperation) {
	}


	public void shutdown() {
		
	}
}
