package com.tortelix.ticket;

/**
 * Unpadded Base32. For example, 20 SHA-1 bytes (160 bits) encode to exactly 32 characters, and 32
 * characters decode to 20 bytes.
 */
public class Base32 {

	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

	private static final int[] DECODE_TABLE = {
		0xFF,0xFF,0x1A,0x1B,0x1C,0x1D,0x1E,0x1F,
		0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,
		0xFF,0x00,0x01,0x02,0x03,0x04,0x05,0x06, // A = 0x00
		0x07,0x08,0x09,0x0A,0x0B,0x0C,0x0D,0x0E,
		0x0F,0x10,0x11,0x12,0x13,0x14,0x15,0x16,
		0x17,0x18,0x19,0xFF,0xFF,0xFF,0xFF,0xFF,
		0xFF,0x00,0x01,0x02,0x03,0x04,0x05,0x06, // a
		0x07,0x08,0x09,0x0A,0x0B,0x0C,0x0D,0x0E,
		0x0F,0x10,0x11,0x12,0x13,0x14,0x15,0x16,
		0x17,0x18,0x19,0xFF,0xFF,0xFF,0xFF,0xFF,
	};

	/**
	 * Base32 encodes the specified byte array.
	 * Bits are encoded 5 at a time. When there are not 5 bits for the next character,
	 * the next octet is retrieved.
	 *
	 * @param  in   the byte array to base32 encode
	 * @return      the base32 String corresponding to the in parameter
	 */
	public static String encode(byte[] in) {
		// byteOffset is the bit position (0 to 7) within the current octet where the next 5-bit
		// group starts.
		int inPos = 0, byteOffset = 0;
		// The next Base32 character may require 1-2 bytes
		int inOctet = 0, outOctet = 0;
		// The output StringBuffer, sized as (input length + 7) bytes converted to bits and divided by 5 bits per character
		StringBuffer out = new StringBuffer((in.length + 7) * 8 / 5);
		while (inPos < in.length) {
			// Fetch the next octet
			inOctet = ((in[inPos] >= 0) ? (int)in[inPos] : (in[inPos] + 256));
			// An offset of 4 to 7 leaves fewer than 5 bits, so the group runs into the next octet.
			// Past the end, that octet counts as zero.
			if (byteOffset > 3) {
				// We need the remainder of the in octet and the first part of the next
				int nextOctet = 0;
				if ((inPos + 1) < in.length) {
					// There is another octet
					nextOctet = (in[inPos + 1] >= 0) ? (int)in[inPos + 1] : (in[inPos + 1] + 256);
				}
				outOctet = inOctet & (0xff >> byteOffset);
				byteOffset = (byteOffset + 5) % 8;
				outOctet = (outOctet << byteOffset) | (nextOctet >> (8 - byteOffset));
				// The next octet is now current; its leading bits were already used, as byteOffset
				// records.
				inPos++;
				
			} else {
				// We only need to use the current octet for the next base32 character
				outOctet = inOctet >> (8 - (byteOffset + 5)) & 0x1f;
				byteOffset = (byteOffset + 5) % 8;
				// Only a group that ends exactly on the octet boundary uses up the current octet.
				if (byteOffset == 0) {
					inPos++;
				}
			}	
			out.append(ALPHABET.charAt(outOctet));
		}
		return out.toString();
	}

	/**
	 * Base32 decodes the specified Base32 String into a byte array. Characters
	 * outside the Base32 alphabet are skipped.
	 *
	 * @param  in  the Base32 String to decode
	 * @return     the byte array resulting from the decoding
	 */
	public static byte[] decode(String in) {
		// Output starts zero-filled, which the OR-assignments below depend on. Leftover bits under
		// a full byte are dropped, and decoding stops once the array is full.
		byte[] out = new byte[in.length() * 5 / 8];
		
		// These variables work the same as in the encoder
		int inOctet = 0, outPos = 0;
		int byteOffset = 0;
		char inChar = 0;
		for (int inPos = 0; inPos < in.length(); inPos++) {
			inChar = in.charAt(inPos);
			// Characters below '0' or past the table end are skipped, as are those mapping to
			// 0xFF.
			inOctet = inChar - '0';
			if (inOctet >= 0 && inOctet < DECODE_TABLE.length) {
				inOctet = DECODE_TABLE[inOctet];	
				if (inOctet != 0xFF) {
					if (byteOffset <= 3) {
						byteOffset = (byteOffset + 5) %8;
						if (byteOffset == 0) {
							out[outPos++] |= (byte)inOctet;
							if (outPos >= out.length) {
								break;
							}
						} else {
							out[outPos] |= (byte)(inOctet << (8 - byteOffset));
						}
					} else {
						byteOffset = (byteOffset + 5) % 8;
						out[outPos++] |= (byte)(inOctet >>> byteOffset);
						if (outPos >= out.length) {
							// The output array is full
							break;
						}
						out[outPos] |= (byte)(inOctet << (8 - byteOffset));
					}
				}
			}
		}
		return out;
	}
	
	public static void printEncodings(String[] in) {
		for (String inString : in) {
			System.out.println(inString + " " +
			Base32.encode(inString.getBytes()));
		}
	}
	
}
