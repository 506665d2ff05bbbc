/*
 * Maps image and video mime types to the extensions their files are saved with. The map is filled
 * once by the static initializer and only read afterwards, through lookup. Several types share
 * extensions; for example, image/bmp and image/x-ms-bmp both give bmp.
 */
package com.tortelix.mimetypes;

import java.util.HashMap;
import java.util.Map;

/**
 * The image and video types that a scan finds (those the file classifier sorts) and the file
 * extensions to save them with, e.g. when extracting copies.
 */
public final class MimeTypeRegistry {

    private static final Map<String, MimeTypeInfo> TYPES = new HashMap<String, MimeTypeInfo>();

    static {
        // images
        register("image/jpeg", "jpg", "jpeg", "jpe");
        register("image/pjpeg", "jpg", "jpeg");
        register("image/png", "png");
        register("image/gif", "gif");
        register("image/tiff", "tif", "tiff");
        register("image/bmp", "bmp");
        register("image/x-ms-bmp", "bmp");
        register("image/x-icon", "ico");
        register("image/vnd.microsoft.icon", "ico");
        // videos
        register("video/mpeg", "mpg", "mpeg", "mpe");
        register("video/avi", "avi");
        register("video/x-msvideo", "avi");
        register("video/jpeg", "mjpg");
        register("video/quicktime", "mov", "qt");
        register("application/vnd.ms-asf", "asf", "wmv");
        register("video/x-ms-wmv", "wmv");
        register("video/vivo", "viv", "vivo");
        register("video/mp4", "mp4", "m4v");
        register("video/flv", "flv");
        register("video/x-flv", "flv");
        register("application/x-shockwave-flash", "swf");
    }

    private MimeTypeRegistry() {
    }

    private static void register(String mimeType, String... extensions) {
        // A type registered twice keeps only its last extensions, since put replaces the earlier
        // entry.
        TYPES.put(mimeType, new MimeTypeInfo(extensions));
    }

    /**
     * @param mimeType e.g. "image/jpeg"; case and parameters (";charset=...") are ignored
     * @return the type's extensions, or null for a type that is not known or null
     */
    public static MimeTypeInfo lookup(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String key = mimeType;
        int parameters = key.indexOf(';');
        if (parameters >= 0) {
            key = key.substring(0, parameters);
        }
        // Normalises the type before the lookup. "Image/JPEG; charset=x" is cut at the semicolon
        // to "Image/JPEG", then trimmed and lowercased to "image/jpeg". All keys are registered in
        // lower case, so the normalised form matches.
        return TYPES.get(key.trim().toLowerCase());
    }
}
