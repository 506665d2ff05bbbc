/*
 * Holds one image metadata tag as three strings that are fixed at construction and read back
 * through getters.
 */
package com.tortelix.common.metadata;

import java.io.Serializable;

/**
 * One metadata (EXIF) tag of an image: the directory the tag belongs to (for example "Exif IFD0"),
 * the tag name and its readable value.
 */
public class TagEntry implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized tags readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 4162399514380624410L;

    private final String directory;
    private final String name;
    private final String description;

    public TagEntry(String directory, String name, String description) {
        this.directory = directory;
        this.name = name;
        this.description = description;
    }

    public String getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Example: directory "Exif IFD0", name "Orientation" and value "Top, left side" give "Exif
        // IFD0: Orientation = Top, left side"; a null part prints as "null".
        return directory + ": " + name + " = " + description;
    }
}
