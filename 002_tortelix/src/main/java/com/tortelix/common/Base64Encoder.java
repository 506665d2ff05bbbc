/*
 * Decodes Base 64 text with the JDK's MIME decoder and turns any decoding error into a null result
 * instead of an exception.
 */
package com.tortelix.common;

import java.util.Base64;

/**
 * Base 64 text (RFC 4648) to bytes. Line breaks and other characters outside the Base 64
 * alphabet are skipped.
 */
public final class Base64Encoder {

    private Base64Encoder() {
    }

    /**
     * @return the decoded bytes, or null when the text is null or is not valid Base 64 (for
     *         example cut short)
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The MIME decoder is what skips line breaks and other characters outside the
            // alphabet; trim only removes surrounding whitespace.
            return Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
