/*
 * Holds the analyzer section: a pool size, a file classifier config, a results handler config and
 * an ordered list of analyzer descriptions. The list starts empty, so addAnalyzerDescription works
 * without a prior setter call.
 */
package com.tortelix.agent.config;

import java.util.ArrayList;
import java.util.List;

public class AnalyzerConfig {
    protected int threadPoolSize;
    protected FileClassifierConfig fileClassifierConfig;
    protected GenericClassnameConfig resultsHandlerConfig;
    /**
     * The getter returns this list itself, so changes made through it alter the config.
     */
    protected ArrayList<AnalyzerDescription> analyzerDescriptions = new ArrayList<>();

    public void addAnalyzerDescription(AnalyzerDescription analyzerDescription) {
        analyzerDescriptions.add(analyzerDescription);
    }

    /**
     * The argument is cast to ArrayList, so passing any other List implementation throws
     * ClassCastException. The list is stored as given, not copied.
     */
    public void setAnalyzerDescriptions(List<AnalyzerDescription> analyzerDescriptions){
        this.analyzerDescriptions = (ArrayList) analyzerDescriptions;
    }

    public List<AnalyzerDescription> getAnalyzerDescriptions() {
        return analyzerDescriptions;
    }

     public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public FileClassifierConfig getFileClassifierConfig() {
        return fileClassifierConfig;
    }

    public void setFileClassifierConfig(FileClassifierConfig fileClassifierConfig) {
        this.fileClassifierConfig = fileClassifierConfig;
    }

    public GenericClassnameConfig getResultsHandlerConfig() {
        return resultsHandlerConfig;
    }

    public void setResultsHandlerConfig(GenericClassnameConfig resultsHandlerConfig) {
        this.resultsHandlerConfig = resultsHandlerConfig;
    }

}
