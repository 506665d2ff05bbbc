/*
 * Writes a shell script that records its arguments, names it in the tortelix.browser property,
 * fires a LaunchHTMLAction and polls until the record file appears. Tests are skipped on Windows
 * or where the script cannot be made executable. The property is cleared after each test so it
 * cannot reach other tests.
 */
package com.tortelix.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Help > Help: the action hands its address to the browser command that the system property
 * tortelix.browser names, in place of %s or as the last argument.
 */
public class LaunchHTMLActionTest {

    private static final long TIMEOUT_MS = 10000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File script;
    private File record;

    @Before
    public void writeRecorder() throws Exception {
        Assume.assumeFalse(System.getProperty("os.name", "").toLowerCase().startsWith("windows"));
        // The record exists only once the script has run, so its presence is the signal that the
        // command was launched.
        record = new File(folder.getRoot(), "browser.txt");
        script = new File(folder.getRoot(), "browser.sh");
        // Writes its arguments to a temporary file, then renames it, so a reader never sees half.
        String text = "#!/bin/sh\necho \"$@\" > '" + record.getPath() + ".tmp' && mv '" + record.getPath()
                + ".tmp' '" + record.getPath() + "'\n";
        Files.write(script.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Assume.assumeTrue(script.setExecutable(true));
    }

    @After
    public void clearBrowser() {
        System.clearProperty("tortelix.browser");
    }

    @Test
    public void helpAddressIsTheLastArgumentOfTheNamedCommand() throws Exception {
        System.setProperty("tortelix.browser", script.getPath());
        new LaunchHTMLAction("Help", null, "http://127.0.0.1/help").actionPerformed(null);
        assertEquals("http://127.0.0.1/help", waitForRecord());
    }

    @Test
    public void helpAddressTakesThePlaceOfThePlaceholder() throws Exception {
        System.setProperty("tortelix.browser", script.getPath() + " --new-window %s --private");
        // The address is padded with spaces, yet the expected line has single spaces between
        // arguments, so the address reaches the command without its surrounding blanks; the query
        // part stays whole.
        new LaunchHTMLAction("Help", null, " http://127.0.0.1/help?topic=layouts ").actionPerformed(null);
        assertEquals("--new-window http://127.0.0.1/help?topic=layouts --private", waitForRecord());
    }

    private String waitForRecord() throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!record.isFile()) {
            if (System.currentTimeMillis() > end) {
                // Returning null on timeout makes the assertion fail and show null.
                return null;
            }
            Thread.sleep(20);
        }
        // trim drops the newline that echo adds.
        return new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).trim();
    }
}
