/*
 * Describes one analyzer by class name plus a map of initialization parameters that is created
 * empty on first access. The key lives inside that same map under the entry "key", so setKey,
 * getKey and addInitializationParameter("key", ...) all share one slot.
 */
package com.tortelix.agent.config;

import java.util.HashMap;

public class AnalyzerDescription {
    private static final String KEY = "key";

    protected String className;
    protected HashMap<String, Object> initializationParameters = null;

    public String getClassname() {
        return className;
    }

    public HashMap<String, Object> getInitializationParameters() {
        if (initializationParameters == null)
            initializationParameters = new HashMap<>();
        return initializationParameters;
    }

    public void setClassname(String classname) {
        this.className = classname;
    }

    /**
     * Null is accepted here; the next access through getInitializationParameters creates a fresh
     * empty map.
     */
    public void setInitializationParameters(HashMap<String, Object> initializationParameters) {
        this.initializationParameters = initializationParameters;
    }

    public void addInitializationParameter(String key, Object value) {
        getInitializationParameters().put(key, value);
    }

    public void setKey(String key) {
        getInitializationParameters().put(KEY, key);
    }

    /**
     * The stored value is cast, so a non-String under "key" throws ClassCastException; with
     * nothing stored it returns null.
     */
    public String getKey() {
        return (String) getInitializationParameters().get(KEY);
    }

}
