/*
 * Reports build facts and reads a few on/off switches. The version, build number and date all go
 * through readAttribute, which locates the manifest next to the given class through findManifest.
 * It then returns the first non-blank value from a list of candidate attribute names, so the
 * answer is "unknown" rather than null when nothing fits. The switches are read from system
 * properties on every call and are never cached, so a property set at run time takes effect on the
 * next call. Manifest lookups are not cached either: each getter opens and parses the manifest
 * again.
 */
package com.tortelix.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

/**
 * What this build is and which optional parts of the window it shows.
 * <p>
 * Version, build number and build date come from the main attributes of the manifest of the jar
 * (or classes folder) that holds the given class. The switches are system properties:
 * <ul>
 * <li><code>tortelix.screen.mode</code>: a ScreenMode name, DEFAULT when unset;</li>
 * <li><code>tortelix.layout.tall</code>: true for the tall login layout;</li>
 * <li><code>tortelix.search.deleted</code>: true or false for the deleted-files search; when
 * unset it is offered on Windows only, the one system the undelete finder runs on.</li>
 * </ul>
 */
public final class FeatureFlags {

    private static final Logger log = Logger.getLogger(FeatureFlags.class);

    /** Shown for a value that the manifest does not hold, e.g. when run from a classes folder. */
    private static final String UNKNOWN = "unknown";

    /**
     * Candidates in priority order: when a manifest holds both Specification-Version and
     * Bundle-Version, the Specification-Version value is returned.
     */
    public static final String[] VERSION_ATTRIBUTES = {"Implementation-Version", "Specification-Version",
                                                        "Bundle-Version"};
    private static final String[] BUILD_NUMBER_ATTRIBUTES = {"Build-Number", "Implementation-Build",
                                                             "Build-Revision"};
    public static final String[] BUILD_DATE_ATTRIBUTES = {"Build-Date", "Build-Time", "Built-Date",
                                                           "Build-Timestamp"};

    /**
     * Screen layouts of the login dialog.
     */
    public enum ScreenMode {
        /** the standard header */
        DEFAULT,
        /** a taller advertisement row */
        TALL
    }

    private FeatureFlags() {
    }

    /**
     * @return the version of the jar that holds the class, or "unknown"
     */
    public static String getVersion(Class<?> type) {
        String version = readAttribute(type, VERSION_ATTRIBUTES);
        // Only the version falls back to the package metadata, which the class loader may fill
        // from a manifest that findManifest could not reach. The build number and date have no
        // such fallback.
        if (version == null && type.getPackage() != null) {
            version = type.getPackage().getImplementationVersion();
        }
        return (version != null) ? version : UNKNOWN;
    }

    /**
     * @return the build number of the jar that holds the class, or "unknown"
     */
    public static String getBuildNumber(Class<?> type) {
        String number = readAttribute(type, BUILD_NUMBER_ATTRIBUTES);
        return (number != null) ? number : UNKNOWN;
    }

    /**
     * @return the build date of the jar that holds the class, as the manifest writes it, or
     *         "unknown"
     */
    public static String getBuildDate(Class<?> type) {
        String date = readAttribute(type, BUILD_DATE_ATTRIBUTES);
        return (date != null) ? date : UNKNOWN;
    }

    /**
     * @return the screen mode named by the system property tortelix.screen.mode, DEFAULT when it
     *         is unset or names no mode
     */
    public static ScreenMode getScreenMode() {
        String mode = System.getProperty("tortelix.screen.mode");
        if (mode != null) {
            try {
                // Trimming and upper-casing let " tall " select TALL. A name that matches no
                // constant makes valueOf throw, and the catch turns that into a warning and
                // DEFAULT.
                return ScreenMode.valueOf(mode.trim().toUpperCase());
            } catch (IllegalArgumentException e) {
                log.warn("Unknown screen mode " + mode + "; using " + ScreenMode.DEFAULT);
            }
        }
        return ScreenMode.DEFAULT;
    }

    /**
     * @return true when the system property tortelix.layout.tall is "true"
     */
    public static boolean isTallLayout() {
        // Boolean.getBoolean compares with equalsIgnoreCase, so "TRUE" counts too, while "yes",
        // "1" or an unset property give false.
        return Boolean.getBoolean("tortelix.layout.tall");
    }

    /**
     * @return the system property tortelix.search.deleted when set, otherwise true on Windows only
     */
    public static boolean isDeletedFilesSearchEnabled() {
        String flag = System.getProperty("tortelix.search.deleted");
        if (flag != null) {
            // Any set value other than a case-insensitive "true", for example "yes", gives false,
            // even on Windows.
            return Boolean.parseBoolean(flag.trim());
        }
        return Platform.isWindows();
    }

    /**
     * @return the first of the attributes that the class's manifest holds, or null
     */
    private static String readAttribute(Class<?> type, String[] names) {
        // Returns null both when no manifest is found and when it lacks every candidate name, so
        // callers cannot tell these cases apart.
        Manifest manifest = findManifest(type);
        if (manifest == null) {
            return null;
        }
        return firstAttribute(manifest.getMainAttributes(), names);
    }

    /**
     * @return the trimmed value of the first of the names that the attributes hold, or null
     */
    public static String firstAttribute(Attributes attributes, String[] names) {
        for (String name : names) {
            String value = attributes.getValue(name);
            // Blank values are skipped, not returned: with Build-Number set to "  " and
            // Implementation-Build set to "42", the result is "42".
            if (value != null && value.trim().length() > 0) {
                return value.trim();
            }
        }
        return null;
    }

    /**
     * The manifest of the jar that holds the class, or META-INF/MANIFEST.MF under the classes
     * folder that holds it; null when there is none.
     */
    private static Manifest findManifest(Class<?> type) {
        // Resource path of the class file, e.g. com/tortelix/common/FeatureFlags.class. Its length
        // is used below to strip the package folders off a file path.
        String classFile = type.getName().replace('.', '/') + ".class";
        // The leading slash makes the lookup classpath-absolute, so the full package path is taken
        // as written instead of being resolved against the class's package.
        URL url = type.getResource("/" + classFile);
        if (url == null) {
            return null;
        }
        try {
            if ("jar".equals(url.getProtocol())) {
                URLConnection connection = url.openConnection();
                // Disabling caches makes the connection open the jar afresh rather than sharing
                // the cached JarFile.
                connection.setUseCaches(false);
                return ((JarURLConnection) connection).getManifest();
            }
            if ("file".equals(url.getProtocol())) {
                File file = new File(url.toURI());
                String path = file.getPath();
                // Strips the class's relative path from the end. With
                // /build/classes/com/tortelix/common/FeatureFlags.class this leaves
                // /build/classes/. Separators are one character on every system, so the length
                // arithmetic also holds for backslash paths.
                File root = new File(path.substring(0, path.length() - classFile.length()));
                File manifestFile = new File(root, "META-INF/MANIFEST.MF");
                if (manifestFile.isFile()) {
                    InputStream in = new FileInputStream(manifestFile);
                    try {
                        return new Manifest(in);
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (IOException e) {
            // Each failure is logged at debug level only and ends in a null manifest, which the
            // getters report as "unknown".
            log.debug("Unable to read the manifest of " + type.getName(), e);
        } catch (URISyntaxException e) {
            log.debug("Unable to locate the manifest of " + type.getName(), e);
        } catch (RuntimeException e) {
            log.debug("Unable to locate the manifest of " + type.getName(), e);
        }
        return null;
    }
}
