/*
 * Carries the name of an option that was never defined, inside an "Unknown option" message.
 */
package com.tortelix.common;

/**
 * Thrown by ArgumentParser.parse for an option that was not defined.
 */
public class ArgumentException extends ConfigurationException {

    private static final long serialVersionUID = 1L;

    public ArgumentException(String option) {
        super("Unknown option: " + option);
    }
}
