/*
 * Checks that getMd5String writes each byte as two lowercase hex digits, keeping the leading
 * zeros, and that convertFromString reads them back to the same bytes.
 */
package com.tortelix.protocol.requests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignatureTest {

    @Test
    public void eachByteGivesTwoHexDigitsAndReadsBack() {
        Signature signature = new Signature();
        signature.setMd5(new byte[] { 0x0A, (byte) 0xFF, 0x00, 0x10 });

        assertEquals("0aff0010", signature.getMd5String());
        assertArrayEquals(signature.getMd5(), Signature.convertFromString(signature.getMd5String()));
    }
}
