/*
 * Adds a list of MIME types to the inherited class name and topics.
 */
package com.tortelix.agent.config;

import java.util.ArrayList;

public class MimetypeFilterConfig extends GenericClassnameConfig {
    /**
     * Starts null, so addMimeType throws NullPointerException until setMimeTypes has supplied a
     * list.
     */
    protected ArrayList<String> mimeTypes;

    public MimetypeFilterConfig() {
    }

    public MimetypeFilterConfig(String classname) {
        super(classname);
    }

    public ArrayList<String> getMimeTypes() {
        return mimeTypes;
    }

    public void setMimeTypes(ArrayList<String> mimeTypes) {
        this.mimeTypes = mimeTypes;
    }

    public void addMimeType(String mimeType) {
        getMimeTypes().add(mimeType);
    }

}
