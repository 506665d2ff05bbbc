/*
 * A ConfigurationException subtype carrying only a message. A handler for ConfigurationException
 * also receives it unless a more specific clause comes first.
 */
package com.tortelix.common;

/**
 * Thrown by ArgumentParser.parse when a defined option is used the wrong way, for example an
 * option that takes a value given as the last argument, or an argument that belongs to no option.
 */
public class UsageException extends ConfigurationException {

    private static final long serialVersionUID = 1L;

    public UsageException(String message) {
        super(message);
    }
}
