package com.tortelix.mimetypes;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The image and video types that the viewer shows, with their file extensions.
 */
public class MimeTypeRegistry {

	private static final Map<String, MimeTypeInfo> registry = new HashMap<String, MimeTypeInfo>();

	static {
		register("image/jpeg", "jpg", "jpeg", "jpe");
		register("image/png", "png");
		register("image/gif", "gif");
		register("image/bmp", "bmp");
		register("image/tiff", "tif", "tiff");
		register("video/mpeg", "mpg", "mpeg");
		register("video/mp4", "mp4");
		register("video/quicktime", "mov");
		register("video/x-msvideo", "avi");
		register("video/x-ms-wmv", "wmv");
		register("video/x-flv", "flv");
	}

	private MimeTypeRegistry() {
	}

	private static void register(String mimeType, String... extensions) {
		registry.put(mimeType, new MimeTypeInfo(mimeType, extensions));
	}

	/** The registered type, or null for one the viewer does not know. */
	public static MimeTypeInfo lookup(String mimeType) {
		return mimeType == null ? null : registry.get(mimeType.toLowerCase(Locale.ENGLISH));
	}
}
