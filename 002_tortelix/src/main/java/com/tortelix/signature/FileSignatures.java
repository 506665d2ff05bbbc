/*
 * Builds a fixed table of signatures per SignatureType once, at class load, plus one combined
 * list. Both are unmodifiable, so callers share them without copying. MimeDetector takes the first
 * match in the combined list, which makes the order inside each group and the order of the groups
 * matter.
 */
package com.tortelix.signature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The leading-byte signatures of the file types the program looks for, by group. Within a group
 * the more specific signatures come first, so the first match is the best one.
 */
public class FileSignatures {

	/**
	 * EnumMap keeps keys in the enum's declaration order, and every constant gets a list below, so
	 * get() never returns null for a real type.
	 */
	private static final Map<SignatureType, List<FileSignature>> SIGNATURES =
			new EnumMap<SignatureType, List<FileSignature>>(SignatureType.class);

	/** Every signature, images first: built once, read on every detection. */
	private static final List<FileSignature> ALL;

	static {
		// part() takes ints, so values above 0x7F are written without casts, and chars such as 'P'
		// widen to their code.
		SIGNATURES.put(SignatureType.IMAGE, Collections.unmodifiableList(list(
				new FileSignature("image/jpeg", "jpeg", part(0, 0xFF, 0xD8, 0xFF)),
				new FileSignature("image/png", "png", part(0, 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A)),
				new FileSignature("image/gif", "gif", new SignaturePart(0, "GIF87a")),
				new FileSignature("image/gif", "gif", new SignaturePart(0, "GIF89a")),
				new FileSignature("image/tiff", "tiff", part(0, 'I', 'I', 0x2A, 0x00)),
				new FileSignature("image/tiff", "tiff", part(0, 'M', 'M', 0x00, 0x2A)),
				new FileSignature("image/bmp", "bmp", new SignaturePart(0, "BM"), part(6, 0, 0, 0, 0)))));

		SIGNATURES.put(SignatureType.VIDEO, Collections.unmodifiableList(list(
				new FileSignature("video/avi", "avi", new SignaturePart(0, "RIFF"), new SignaturePart(8, "AVI ")),
				new FileSignature("video/mpeg", "mpeg", part(0, 0x00, 0x00, 0x01, 0xBA)),
				new FileSignature("video/mpeg", "mpeg", part(0, 0x00, 0x00, 0x01, 0xB3)),
				new FileSignature("video/quicktime", "mov", new SignaturePart(4, "ftypqt")),
				new FileSignature("video/quicktime", "mov", new SignaturePart(4, "moov")),
				new FileSignature("video/quicktime", "mov", new SignaturePart(4, "mdat")),
				new FileSignature("video/mp4", "mp4", new SignaturePart(4, "ftyp")),
				new FileSignature("application/vnd.ms-asf", "asf",
						part(0, 0x30, 0x26, 0xB2, 0x75, 0x8E, 0x66, 0xCF, 0x11)),
				new FileSignature("video/x-flv", "flv", part(0, 'F', 'L', 'V', 0x01)),
				new FileSignature("application/x-shockwave-flash", "swf", new SignaturePart(0, "FWS")),
				new FileSignature("application/x-shockwave-flash", "swf", new SignaturePart(0, "CWS")))));

		SIGNATURES.put(SignatureType.ARCHIVE, Collections.unmodifiableList(list(
				new FileSignature("application/zip", "zip", part(0, 'P', 'K', 0x03, 0x04)),
				new FileSignature("application/x-gzip", "gz", part(0, 0x1F, 0x8B)),
				new FileSignature("application/x-bzip2", "bz2", new SignaturePart(0, "BZh")),
				new FileSignature("application/tar", "tar", new SignaturePart(257, "ustar")))));

		// values() runs IMAGE, VIDEO, ARCHIVE, so ALL keeps that group order.
		List<FileSignature> all = new ArrayList<FileSignature>();
		for (SignatureType type : SignatureType.values()) {
			all.addAll(SIGNATURES.get(type));
		}
		ALL = Collections.unmodifiableList(all);
	}

	private FileSignatures() {
	}

	/**
	 * The signatures of one group.
	 */
	public static List<FileSignature> get(SignatureType type) {
		return SIGNATURES.get(type);
	}

	/**
	 * Every signature, images first.
	 */
	public static List<FileSignature> getAll() {
		return ALL;
	}

	private static List<FileSignature> list(FileSignature... signatures) {
		List<FileSignature> list = new ArrayList<FileSignature>();
		Collections.addAll(list, signatures);
		return list;
	}

	/**
	 * The cast keeps the low eight bits, so 0xFF becomes the byte -1, which equals what reading
	 * that byte from a file gives.
	 */
	private static SignaturePart part(int offset, int... values) {
		byte[] data = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			data[i] = (byte) values[i];
		}
		return new SignaturePart(offset, data);
	}
}
