/*
 * Names the file classifier class and inherits the topic lists from GenericClassnameConfig.
 */
package com.tortelix.agent.config;

public class FileClassifierConfig extends GenericClassnameConfig {

    public FileClassifierConfig() {
    }

    public FileClassifierConfig(String classname) {
        super(classname);
    }

}
