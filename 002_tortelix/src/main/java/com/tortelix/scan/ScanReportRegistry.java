/*
 * Finds every META-INF/MANIFEST.MF the class loader can see and turns each one's main attributes
 * into a ScanReport, named after the jar or folder it came from. getReports drives the loop, read
 * parses one manifest, and jarName derives the name from the manifest's URL. A manifest that
 * cannot be read is logged and skipped, so one bad jar does not empty the list.
 */
package com.tortelix.scan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

import com.tortelix.common.FeatureFlags;

/**
 * Lists the jars the program runs from, one ScanReport per manifest on the class path.
 */
public final class ScanReportRegistry {

    private static final Logger log = Logger.getLogger(ScanReportRegistry.class);

    private static final String MANIFEST = "META-INF/MANIFEST.MF";

    private static final String[] TITLE_ATTRIBUTES = {"Implementation-Title", "Specification-Title",
                                                      "Bundle-Name"};
    private static final String[] VENDOR_ATTRIBUTES = {"Implementation-Vendor", "Specification-Vendor",
                                                       "Bundle-Vendor"};

    private ScanReportRegistry() {
    }

    /**
     * Reads the manifests anew on every call.
     *
     * @return one report per jar that has a manifest, in class path order; empty if none can be read
     */
    public static ArrayList<ScanReport> getReports() {
        ArrayList<ScanReport> reports = new ArrayList<ScanReport>();
        ClassLoader loader = ScanReportRegistry.class.getClassLoader();
        // getClassLoader gives null for a class loaded by the bootstrap loader, so the system
        // loader is used instead.
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        try {
            Enumeration<URL> manifests = loader.getResources(MANIFEST);
            while (manifests.hasMoreElements()) {
                URL url = manifests.nextElement();
                // read returns null for an unreadable manifest, and that manifest is left out.
                ScanReport report = read(url);
                if (report != null) {
                    reports.add(report);
                }
            }
        } catch (IOException e) {
            // Only getResources can throw here, before any report is added, so the method then
            // returns an empty list.
            log.error("Unable to list the manifests", e);
        }
        return reports;
    }

    private static ScanReport read(URL url) {
        try {
            InputStream in = url.openStream();
            Manifest manifest;
            try {
                manifest = new Manifest(in);
            } finally {
                // Closed in finally, so the stream is released even when parsing fails.
                in.close();
            }
            Attributes attributes = manifest.getMainAttributes();
            // Each field is looked up through FeatureFlags.firstAttribute with its own list of
            // candidate attribute names.
            return new ScanReport(jarName(url), FeatureFlags.firstAttribute(attributes, TITLE_ATTRIBUTES),
                                  FeatureFlags.firstAttribute(attributes, VENDOR_ATTRIBUTES),
                                  FeatureFlags.firstAttribute(attributes, FeatureFlags.VERSION_ATTRIBUTES),
                                  FeatureFlags.firstAttribute(attributes, FeatureFlags.BUILD_DATE_ATTRIBUTES));
        } catch (IOException e) {
            log.warn("Unable to read the manifest " + url, e);
            return null;
        }
    }

    /**
     * "jar:file:/lib/forms-1.2.1.jar!/META-INF/MANIFEST.MF" gives "forms-1.2.1.jar"; a manifest in
     * a folder gives the folder's name.
     */
    private static String jarName(URL url) {
        String path = url.getPath();
        // Inside a jar, the path before "!/" is the jar's own location. For a folder, the
        // manifest's relative path is cut off instead.
        int bang = path.lastIndexOf("!/");
        if (bang >= 0) {
            path = path.substring(0, bang);
        } else if (path.endsWith(MANIFEST)) {
            path = path.substring(0, path.length() - MANIFEST.length());
        }
        // Trailing slashes are removed so that File.getName gives the last folder. The path
        // "/opt/app/classes/META-INF/MANIFEST.MF" becomes "/opt/app/classes/", then
        // "/opt/app/classes", and the name is "classes".
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String name = new File(path).getName();
        try {
            // URL paths keep characters such as spaces encoded, so "my%20lib.jar" becomes "my
            // lib.jar"; a '+' also turns into a space.
            name = URLDecoder.decode(name, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // not URL-encoded: keep the name as it is
        }
        return name;
    }
}
