/*
 * An immutable value holding one manifest's identifying entries. It is built by
 * ScanReportRegistry.read and is serializable, so it can travel with reports.
 */
package com.tortelix.scan;

import java.io.Serializable;

/**
 * The manifest entries of one jar (or classes folder) of the running program: what it is, who
 * made it, its version and build date. Listed by the About box's libraries table and attached to
 * troubleshooting reports. A value the manifest does not hold is null.
 */
public class ScanReport implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String jarFilename;
    private final String title;
    private final String vendor;
    private final String version;
    private final String buildDate;

    public ScanReport(String jarFilename, String title, String vendor, String version, String buildDate) {
        this.jarFilename = jarFilename;
        this.title = title;
        this.vendor = vendor;
        this.version = version;
        this.buildDate = buildDate;
    }

    /** @return the file name of the jar, without its folder */
    public String getJarFilename() {
        return jarFilename;
    }

    public String getTitle() {
        return title;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }

    public String getBuildDate() {
        return buildDate;
    }

    @Override
    public String toString() {
        // Joins the fields with single spaces; a null field prints as "null".
        return jarFilename + " " + title + " " + vendor + " " + version + " " + buildDate;
    }
}
