/*
 * A checked exception carrying a message and, through the second constructor, an underlying
 * Exception kept as its cause.
 */
package com.tortelix.common;

/**
 * Thrown when a configuration (keywords, mime types, a seed's URL parts) cannot be loaded or
 * parsed. The cause, when there is one, is kept.
 */
public class ConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Exception cause) {
        super(message, cause);
    }
}
