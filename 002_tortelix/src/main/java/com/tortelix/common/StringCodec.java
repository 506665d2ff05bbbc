/*
 * Turns bytes into Base64 text and back with the JDK codec. decode is lenient: it accepts null,
 * wrapped or padded input, and maps anything malformed to an empty array instead of throwing.
 * Callers therefore cannot tell an empty value from a corrupt one.
 */
package com.tortelix.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The reversible text encoding of the values kept in the data files (login.dat, license.dat):
 * bytes become Base64 text. It keeps the files printable and one-to-one with their contents; it
 * is an encoding, not a protection. The encoded text is plain ASCII, so its length in characters
 * equals its length in bytes (login.dat stores that length).
 */
public class StringCodec {

    private StringCodec() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Takes the bytes of an encoded text. Line breaks and surrounding white space are ignored;
     * anything that is not an encoding decodes to an empty array.
     */
    public static byte[] decode(byte[] encoded) {
        if (encoded == null) {
            return new byte[0];
        }
        // Every whitespace character is removed, so a value wrapped over several lines, as MIME
        // encoders write it, decodes the same as one unbroken line.
        String text = new String(encoded, StandardCharsets.US_ASCII).replaceAll("\\s", "");
        try {
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            // The basic decoder rejects characters outside the Base64 alphabet and bad padding
            // with IllegalArgumentException. Both cases end here as an empty array.
            return new byte[0];
        }
    }

    /**
     * Encodes a text (for example a host name); decode gives its bytes back, in the platform
     * charset as the callers read them.
     */
    public static String scramble(String text) {
        // getBytes uses the platform default charset, so the text round-trips only when the
        // reading side uses the same charset. A null text throws NullPointerException.
        return encode(text.getBytes());
    }
}
