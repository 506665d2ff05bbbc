/*
 * Stand-in for Apache Commons Resources (never released, served by no registry).
 */
package org.apache.commons.resources;

public interface ResourcesFactory {

    Resources getResources(String name);

    /** config names the locale, as "en" or "en_US". */
    Resources getResources(String name, String config);
}
