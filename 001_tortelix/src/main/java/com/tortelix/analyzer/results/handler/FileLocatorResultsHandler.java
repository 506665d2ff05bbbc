/*
 * handle accepts only B_2 results and logs each one. For every configured post topic it sets the
 * result name and passes the same result object to D.C().B. Results of any other type are dropped
 * without notice.
 */
package com.tortelix.analyzer.results.handler;

import com.tortelix.F.D;
import com.tortelix.analyzer.results.B_2;
import com.tortelix.analyzer.results.F;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class FileLocatorResultsHandler implements C {
    /**
     * Null until setPostTopics is called; a B_2 reaching handle before then makes the loop throw
     * NullPointerException.
     */
    protected ArrayList<String> postTopics = null;

    static final Logger logger = Logger.getLogger(FileLocatorResultsHandler.class);

    public void handle(F analysisResult) {
        B_2 q = null;

        if (analysisResult instanceof B_2) {
            logger.debug("Located: " + ((B_2) analysisResult).î() + " MimeType: " + ((B_2) analysisResult).ê());

            B_2 result = (B_2) analysisResult;
            // One result object is reused for every topic, so each iteration overwrites the name
            // set by the one before.
            for (String postTopic : postTopics) {
                String resultName = createResultName(postTopic, result);
                result.A(resultName);

                logger.debug("Sending " + resultName);

                    D.C().B(result);
            }
        }
    }

    /**
     * Both arguments are ignored, so every topic yields the same name.
     */
    private String createResultName(String postTopic, B_2 result) {
        String S = "FileLocatorAnalysisResult";
        return S;
    }

    public void setPostTopics(ArrayList<String> postTopics) {
        this.postTopics = postTopics;
    }

    public void setOperationMode(boolean opMode) {

    }
}
