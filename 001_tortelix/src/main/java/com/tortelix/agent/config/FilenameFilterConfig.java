/*
 * Adds a list of file extensions to the class name and topics inherited from
 * GenericClassnameConfig.
 */
package com.tortelix.agent.config;

import java.util.ArrayList;

public class FilenameFilterConfig extends GenericClassnameConfig {

    /**
     * Unlike the inherited topic lists, this starts null, so addFileExtension throws
     * NullPointerException until setFileExtensions supplies a list.
     */
    protected ArrayList<String> fileExtensions;

    public FilenameFilterConfig() {
    }

    public FilenameFilterConfig(String classname) {
        super(classname);
    }

    public ArrayList<String> getFileExtensions() {
        return fileExtensions;
    }

    public void setFileExtensions(ArrayList<String> fileExtensions) {
        this.fileExtensions = fileExtensions;
    }

    public void addFileExtension(String fileExtension) {
        getFileExtensions().add(fileExtension);
    }
}
