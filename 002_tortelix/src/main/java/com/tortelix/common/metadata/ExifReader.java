/*
 * Parses EXIF tags straight from a JPEG stream. readTags walks the JPEG markers until it finds an
 * APP1 segment starting with the Exif header, then hands the bytes after that header to readTiff.
 * readTiff wraps them in Tiff, which fixes the byte order and offset base. readDirectory reads
 * IFD0, records the Exif sub-IFD offset if present, and is called once more for that sub-IFD. Each
 * entry is formatted by describe according to its TIFF type code. Malformed entries are skipped
 * rather than failing the read, so callers get whatever tags could be parsed.
 */
package com.tortelix.common.metadata;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the EXIF tags of a JPEG file: the APP1 segment's TIFF structure, its first image
 * directory (IFD0) and the Exif sub-directory IFD0 points at. Each tag becomes a TagEntry with
 * its directory, name and value as text.
 */
public class ExifReader {

	public static final String IFD0_DIRECTORY = "Exif IFD0";
	public static final String SUB_IFD_DIRECTORY = "Exif SubIFD";

	/**
	 * Tag whose value is the offset of the Exif sub-directory. It is followed only when found in
	 * IFD0.
	 */
	private static final int EXIF_OFFSET_TAG = 0x8769;
	/**
	 * Upper limit, in characters, on a numeric value's text.
	 */
	private static final int MAX_VALUE_LENGTH = 256;

	private static final Map<Integer, String> IFD0_TAGS = new HashMap<Integer, String>();
	private static final Map<Integer, String> SUB_IFD_TAGS = new HashMap<Integer, String>();

	static {
		IFD0_TAGS.put(0x0100, "Image Width");
		IFD0_TAGS.put(0x0101, "Image Height");
		IFD0_TAGS.put(0x0102, "Bits Per Sample");
		IFD0_TAGS.put(0x0103, "Compression");
		IFD0_TAGS.put(0x0106, "Photometric Interpretation");
		IFD0_TAGS.put(0x010E, "Image Description");
		IFD0_TAGS.put(0x010F, "Make");
		IFD0_TAGS.put(0x0110, "Model");
		IFD0_TAGS.put(0x0112, "Orientation");
		IFD0_TAGS.put(0x011A, "X Resolution");
		IFD0_TAGS.put(0x011B, "Y Resolution");
		IFD0_TAGS.put(0x0128, "Resolution Unit");
		IFD0_TAGS.put(0x0131, "Software");
		IFD0_TAGS.put(0x0132, "Date/Time");
		IFD0_TAGS.put(0x013B, "Artist");
		IFD0_TAGS.put(0x013E, "White Point");
		IFD0_TAGS.put(0x013F, "Primary Chromaticities");
		IFD0_TAGS.put(0x0211, "YCbCr Coefficients");
		IFD0_TAGS.put(0x0213, "YCbCr Positioning");
		IFD0_TAGS.put(0x0214, "Reference Black/White");
		IFD0_TAGS.put(0x8298, "Copyright");
		IFD0_TAGS.put(EXIF_OFFSET_TAG, "Exif Offset");
		IFD0_TAGS.put(0x8825, "GPS Info");

		SUB_IFD_TAGS.put(0x829A, "Exposure Time");
		SUB_IFD_TAGS.put(0x829D, "F-Number");
		SUB_IFD_TAGS.put(0x8822, "Exposure Program");
		SUB_IFD_TAGS.put(0x8827, "ISO Speed Ratings");
		SUB_IFD_TAGS.put(0x9000, "Exif Version");
		SUB_IFD_TAGS.put(0x9003, "Date/Time Original");
		SUB_IFD_TAGS.put(0x9004, "Date/Time Digitized");
		SUB_IFD_TAGS.put(0x9201, "Shutter Speed Value");
		SUB_IFD_TAGS.put(0x9202, "Aperture Value");
		SUB_IFD_TAGS.put(0x9204, "Exposure Bias Value");
		SUB_IFD_TAGS.put(0x9207, "Metering Mode");
		SUB_IFD_TAGS.put(0x9209, "Flash");
		SUB_IFD_TAGS.put(0x920A, "Focal Length");
		SUB_IFD_TAGS.put(0xA001, "Color Space");
		SUB_IFD_TAGS.put(0xA002, "Exif Image Width");
		SUB_IFD_TAGS.put(0xA003, "Exif Image Height");
		SUB_IFD_TAGS.put(0xA402, "Exposure Mode");
		SUB_IFD_TAGS.put(0xA403, "White Balance");
		SUB_IFD_TAGS.put(0xA405, "Focal Length 35");
	}

	private ExifReader() {
	}

	/**
	 * The tags of the JPEG in the stream; an empty list when it has no EXIF segment. The stream is
	 * read up to the EXIF segment (or the image data) and not closed.
	 *
	 * @throws IOException when the stream is not a JPEG or cannot be read
	 */
	public static List<TagEntry> readTags(InputStream stream) throws IOException {
		List<TagEntry> tags = new ArrayList<TagEntry>();
		if (stream == null) {
			return tags;
		}
		DataInputStream in = new DataInputStream(stream);
		// Every JPEG starts with the SOI marker bytes 0xFF 0xD8. Anything else is rejected before
		// any segment is read.
		if (in.readUnsignedByte() != 0xFF || in.readUnsignedByte() != 0xD8) {
			throw new IOException("Not a JPEG stream");
		}
		try {
			while (true) {
				int marker = in.readUnsignedByte();
				if (marker != 0xFF) {
					throw new IOException("JPEG marker expected");
				}
				// A marker may be preceded by any number of 0xFF fill bytes. These are skipped
				// until the real marker code appears.
				while (marker == 0xFF) {
					marker = in.readUnsignedByte();
				}
				if (marker == 0xD9 || marker == 0xDA) {
					// end of image, or start of the image data: no EXIF segment before it
					return tags;
				}
				// TEM and the RST0 to RST7 markers carry no length field, so they are skipped
				// without reading one.
				if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
					continue; // markers without a length
				}
				// The stored length counts its own two bytes: a value of 0x0010 leaves 14 payload
				// bytes. A stored value of 0 or 1 gives a negative length.
				int length = in.readUnsignedShort() - 2;
				if (length < 0) {
					throw new IOException("Bad JPEG segment length");
				}
				byte[] segment = new byte[length];
				in.readFully(segment);
				// Only the first APP1 segment with the Exif header is read, and reading stops
				// there. TIFF data begins after the 6-byte header "Exif\0\0", hence offset 6.
				if (marker == 0xE1 && isExif(segment)) {
					readTiff(segment, 6, tags);
					return tags;
				}
			}
		} catch (EOFException e) {
			return tags;
		}
	}

	private static boolean isExif(byte[] segment) {
		// More than 14 bytes means the 6-byte Exif header plus the 8-byte TIFF header, with at
		// least one byte beyond them.
		return segment.length > 14 && segment[0] == 'E' && segment[1] == 'x' && segment[2] == 'i'
				&& segment[3] == 'f' && segment[4] == 0 && segment[5] == 0;
	}

	private static void readTiff(byte[] data, int start, List<TagEntry> tags) {
		Tiff tiff = new Tiff(data, start);
		if (!tiff.valid) {
			return;
		}
		// Bytes 4 to 7 of the TIFF header hold the offset of the first directory, relative to the
		// TIFF start.
		int ifd0 = tiff.int32(4);
		int exifOffset = readDirectory(tiff, ifd0, IFD0_DIRECTORY, IFD0_TAGS, tags);
		// Zero means IFD0 held no Exif offset tag, or its value was 0. A garbage offset is caught
		// by the bounds check in readDirectory.
		if (exifOffset > 0) {
			readDirectory(tiff, exifOffset, SUB_IFD_DIRECTORY, SUB_IFD_TAGS, tags);
		}
	}

	/**
	 * Adds the directory's tags; returns the Exif sub-directory offset it names, or 0.
	 */
	private static int readDirectory(Tiff tiff, int offset, String directory, Map<Integer, String> names,
			List<TagEntry> tags) {
		int exifOffset = 0;
		if (!tiff.has(offset, 2)) {
			return 0;
		}
		int count = tiff.uint16(offset);
		for (int i = 0; i < count; i++) {
			// Each directory entry is 12 bytes: tag (2), type (2), component count (4), then
			// either the value itself or an offset to it (4).
			int entry = offset + 2 + i * 12;
			if (!tiff.has(entry, 12)) {
				break;
			}
			int tag = tiff.uint16(entry);
			int type = tiff.uint16(entry + 2);
			int components = tiff.int32(entry + 4);
			int size = typeSize(type);
			// Unknown types (size 0) and counts whose total exceeds the whole TIFF block are
			// skipped. The long product avoids int overflow, and after this check components *
			// size is known to fit in an int.
			if (size == 0 || components < 0 || (long) components * size > tiff.length) {
				continue;
			}
			// Values of up to 4 bytes sit inline at entry+8. A SHORT with count 2 (4 bytes) is
			// inline, while count 3 (6 bytes) is read from the offset stored there.
			int valueOffset = (components * size <= 4) ? entry + 8 : tiff.int32(entry + 8);
			if (!tiff.has(valueOffset, components * size)) {
				continue;
			}
			// Only IFD0's offset tag is followed, so a sub-IFD naming another Exif offset cannot
			// cause a second descent.
			if (tag == EXIF_OFFSET_TAG && directory.equals(IFD0_DIRECTORY)) {
				exifOffset = tiff.int32(valueOffset);
			}
			String name = names.get(tag);
			if (name == null) {
				// Tags missing from the name map are kept under a hex name, e.g. tag 0x1234
				// becomes "Unknown tag (0x1234)".
				name = String.format("Unknown tag (0x%04x)", tag);
			}
			tags.add(new TagEntry(directory, name, describe(tiff, type, components, valueOffset)));
		}
		return exifOffset;
	}

	/**
	 * Byte size per component for TIFF type codes 1 to 12. Any other code gives 0, and
	 * readDirectory skips that entry.
	 */
	private static int typeSize(int type) {
		switch (type) {
		case 1: case 2: case 6: case 7:
			return 1;
		case 3: case 8:
			return 2;
		case 4: case 9: case 11:
			return 4;
		case 5: case 10: case 12:
			return 8;
		default:
			return 0;
		}
	}

	private static String describe(Tiff tiff, int type, int count, int offset) {
		// ASCII values stop at the first NUL within the count, are read as ISO-8859-1 and are
		// trimmed of padding spaces.
		if (type == 2) {
			int end = offset;
			while (end < offset + count && tiff.data[tiff.start + end] != 0) {
				end++;
			}
			return new String(tiff.data, tiff.start + offset, end - offset, StandardCharsets.ISO_8859_1).trim();
		}
		if (type == 7 || type == 1 || type == 6) {
			// Byte-typed values longer than 16 bytes are summarized as a byte count rather than
			// listed.
			if (count > 16) {
				return "[" + count + " bytes]";
			}
			StringBuilder text = new StringBuilder();
			boolean printable = true;
			for (int i = 0; i < count; i++) {
				int b = tiff.data[tiff.start + offset + i] & 0xFF;
				// The bytes are shown as text only if every one of them is printable ASCII. One
				// non-printable byte switches the whole value to decimal: bytes 1, 2, 3, 0 give "1
				// 2 3 0".
				printable &= (b >= 0x20 && b < 0x7F);
			}
			for (int i = 0; i < count; i++) {
				int b = tiff.data[tiff.start + offset + i] & 0xFF;
				if (printable) {
					text.append((char) b);
				} else {
					if (i > 0) {
						text.append(' ');
					}
					text.append(b);
				}
			}
			return text.toString();
		}
		StringBuilder text = new StringBuilder();
		// At most 16 components are formatted, comma-separated, with ", ..." appended when more
		// exist.
		int shown = Math.min(count, 16);
		for (int i = 0; i < shown; i++) {
			if (i > 0) {
				text.append(", ");
			}
			switch (type) {
			case 3:
				text.append(tiff.uint16(offset + i * 2));
				break;
			case 8:
				// The cast to short restores the sign of SSHORT values: 0xFFFF becomes -1.
				text.append((short) tiff.uint16(offset + i * 2));
				break;
			case 4:
				// LONG is unsigned, so it is widened through the mask: 0xFFFFFFFF prints as
				// 4294967295, not -1.
				text.append(tiff.int32(offset + i * 4) & 0xFFFFFFFFL);
				break;
			case 9:
				text.append(tiff.int32(offset + i * 4));
				break;
			case 5:
				text.append(tiff.int32(offset + i * 8) & 0xFFFFFFFFL).append('/')
						.append(tiff.int32(offset + i * 8 + 4) & 0xFFFFFFFFL);
				break;
			case 10:
				text.append(tiff.int32(offset + i * 8)).append('/').append(tiff.int32(offset + i * 8 + 4));
				break;
			case 11:
				text.append(Float.intBitsToFloat(tiff.int32(offset + i * 4)));
				break;
			case 12:
				// Each int32 half is already read in file byte order. In little-endian data the
				// word at +4 is the high half, so the halves are swapped before the bits are
				// combined.
				long bits = ((long) tiff.int32(offset + i * 8) << 32) | (tiff.int32(offset + i * 8 + 4) & 0xFFFFFFFFL);
				if (!tiff.bigEndian) {
					bits = ((long) tiff.int32(offset + i * 8 + 4) << 32) | (tiff.int32(offset + i * 8) & 0xFFFFFFFFL);
				}
				text.append(Double.longBitsToDouble(bits));
				break;
			default:
				break;
			}
		}
		if (count > shown) {
			text.append(", ...");
		}
		String value = text.toString();
		// Caps numeric text at MAX_VALUE_LENGTH characters. Byte and ASCII values returned earlier
		// without this cap.
		return value.length() > MAX_VALUE_LENGTH ? value.substring(0, MAX_VALUE_LENGTH) : value;
	}

	/**
	 * The TIFF structure inside the APP1 segment: offsets count from its start.
	 */
	private static class Tiff {
		final byte[] data;
		final int start;
		final int length;
		/**
		 * Set from the TIFF byte-order mark: "MM" means big-endian, "II" little-endian.
		 */
		final boolean bigEndian;
		/**
		 * True only for a known byte-order mark followed by the magic number 42. readTiff reads
		 * nothing from an invalid block.
		 */
		final boolean valid;

		Tiff(byte[] data, int start) {
			this.data = data;
			this.start = start;
			this.length = data.length - start;
			boolean big = false;
			boolean ok = false;
			if (length >= 8) {
				if (data[start] == 'M' && data[start + 1] == 'M') {
					big = true;
					ok = true;
				} else if (data[start] == 'I' && data[start + 1] == 'I') {
					ok = true;
				}
			}
			this.bigEndian = big;
			// The && short-circuits, so uint16(2) is read only when ok is true, which requires at
			// least 8 bytes.
			this.valid = ok && uint16(2) == 42;
		}

		boolean has(int offset, int size) {
			// The long sum keeps a huge offset plus size from wrapping around to a negative int
			// and passing the check.
			return offset >= 0 && size >= 0 && (long) offset + size <= length;
		}

		int uint16(int offset) {
			int a = data[start + offset] & 0xFF;
			int b = data[start + offset + 1] & 0xFF;
			return bigEndian ? (a << 8) | b : (b << 8) | a;
		}

		int int32(int offset) {
			int a = uint16(offset);
			int b = uint16(offset + 2);
			// Built from two 16-bit halves in stream order. In little-endian data the second half
			// is the high one, and a high bit set gives a negative int.
			return bigEndian ? (a << 16) | b : (b << 16) | a;
		}
	}
}
