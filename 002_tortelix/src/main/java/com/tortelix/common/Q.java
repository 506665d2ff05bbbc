/*
 * A checked exception holding only a message. It is unrelated to ConfigException, so it needs its
 * own catch clause or throws declaration.
 */
package com.tortelix.common;

/**
 * Thrown by the database loaders (KeywordConfiguration.load, MimeTypes.load) when they are called
 * without what they need, such as a missing connection. Unlike ConfigException it means the
 * caller's mistake, not bad data.
 */
public class Q extends Exception {

    private static final long serialVersionUID = 1L;

    public Q(String message) {
        super(message);
    }
}
