/*
 * Writes a jar holding only Probe's class file under a manifest with Implementation-Version,
 * Build-Number and Build-Date. It loads Probe from that jar through a loader with no parent, then
 * checks that FeatureFlags reads all three values from the manifest of the jar that defined the
 * class. The second test asks the same of Probe as loaded from the test classes folder.
 */
package com.tortelix.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Help > About: the version and build shown come from the manifest of the jar that holds the
 * class; run from a classes folder without a manifest they are "unknown".
 */
public class FeatureFlagsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A class to load from a jar of the test's own. */
    public static class Probe {
    }

    @Test
    public void versionAndBuildComeFromTheJarManifest() throws Exception {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.put(Attributes.Name.IMPLEMENTATION_VERSION, "2.4.1");
        attributes.putValue("Build-Number", "20261215.7");
        attributes.putValue("Build-Date", "2026-12-15T10:00:00Z");
        // The entry path mirrors the binary name, nested class included, giving
        // com/tortelix/common/FeatureFlagsTest$Probe.class.
        String entry = Probe.class.getName().replace('.', '/') + ".class";
        File jar = new File(folder.getRoot(), "probe.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
        try {
            out.putNextEntry(new JarEntry(entry));
            InputStream in = Probe.class.getResourceAsStream("/" + entry);
            try {
                byte[] buffer = new byte[4096];
                // Copies the class bytes from the test classpath until read returns -1.
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }

        // With a null parent only the bootstrap loader is asked first, so Probe is defined by this
        // loader from the jar rather than found again on the test classpath.
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null);
        try {
            Class<?> fromJar = loader.loadClass(Probe.class.getName());
            assertEquals("2.4.1", FeatureFlags.getVersion(fromJar));
            assertEquals("20261215.7", FeatureFlags.getBuildNumber(fromJar));
            assertEquals("2026-12-15T10:00:00Z", FeatureFlags.getBuildDate(fromJar));
        } finally {
            loader.close();
        }
    }

    @Test
    public void classesFolderWithoutManifestIsUnknown() {
        // The test classes folder has no META-INF/MANIFEST.MF.
        assertEquals("unknown", FeatureFlags.getBuildNumber(Probe.class));
        assertEquals("unknown", FeatureFlags.getBuildDate(Probe.class));
    }
}
