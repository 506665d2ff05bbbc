/*
 * Base config that names a class by string and carries two topic lists, one for listening and one
 * for posting; the classifier, filename filter and MIME type filter configs extend it.
 */
package com.tortelix.agent.config;

import java.util.ArrayList;

public class GenericClassnameConfig {
    protected String classname;
    /**
     * Both lists start empty and the getters return them directly, so callers can add topics in
     * place.
     */
    protected ArrayList<String> listenTopics = new ArrayList<>();
    protected ArrayList<String> postTopics = new ArrayList<>();

    public GenericClassnameConfig() {
    }

    /**
     * The constructor goes through setClassname, so a subclass that overrides it also runs during
     * construction.
     */
    public GenericClassnameConfig(String classname) {
        setClassname(classname);
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String filenameFilterClassname) {
        this.classname = filenameFilterClassname;
    }

    public ArrayList<String> getListenTopics() {
        return listenTopics;
    }

    public void setListenTopics(ArrayList<String> listenTopics) {
        this.listenTopics = listenTopics;
    }

    public ArrayList<String> getPostTopics() {
        return postTopics;
    }

    public void setPostTopics(ArrayList<String> postTopics) {
        this.postTopics = postTopics;
    }
}
