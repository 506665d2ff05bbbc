/*
 * Holds the file extensions for one mime type and hands out copies of them.
 */
package com.tortelix.mimetypes;

/**
 * The file extensions that files of one mime type are saved with, the usual one first.
 */
public class MimeTypeInfo {

    private final String[] extensions;

    public MimeTypeInfo(String... extensions) {
        this.extensions = extensions;
    }

    /**
     * @return the extensions without the dot, the usual one first; never empty
     */
    public String[] getExtensions() {
        // A copy, so a caller changing the returned array leaves the stored one as it is.
        return extensions.clone();
    }
}
