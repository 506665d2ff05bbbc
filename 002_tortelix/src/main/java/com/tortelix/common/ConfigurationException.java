/*
 * A checked exception with only a message. UsageException extends it, so catching this type also
 * catches that one.
 */
package com.tortelix.common;

/**
 * Thrown when the command line cannot be turned into a configuration. Base of the more specific
 * ArgumentException (an option nobody defined) and UsageException (an option used the wrong way).
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }
}
