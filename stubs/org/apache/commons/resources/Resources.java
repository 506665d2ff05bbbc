/*
 * Stand-in for Apache Commons Resources (never released, served by no registry): a named set of
 * message texts, looked up by key.
 */
package org.apache.commons.resources;

public interface Resources {

    void setReturnNull(boolean returnNull);

    boolean isReturnNull();

    /** The text stored under key, or null when there is none. */
    String getString(String key);
}
