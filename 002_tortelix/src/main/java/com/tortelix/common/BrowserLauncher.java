/*
 * Opens an address in one of three ways, tried in order: a command from a system property,
 * java.awt.Desktop, or an opener chosen from os.name. The opener is used only when Desktop reports
 * no support. Commands are built as argument lists and started through ProcessBuilder with their
 * output discarded, so the call returns at once. Every IOException, including a malformed address
 * on the Desktop path, ends in a log entry rather than reaching the caller.
 */
package com.tortelix.common;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Opens an address in the web browser.
 * <p>
 * When the system property <code>tortelix.browser</code> is set, it is the command that opens
 * the address: split on spaces, with each <code>%s</code> replaced by the address, or the address
 * added as the last argument when there is no <code>%s</code> (for example
 * <code>-Dtortelix.browser=firefox</code> or <code>-Dtortelix.browser="chromium --new-window %s"</code>).
 * Otherwise the desktop's default browser is used (java.awt.Desktop), and where the desktop
 * offers none, the system's own opener (xdg-open, open, or the Windows URL handler).
 * <p>
 * The command is started and not waited for. Failures are logged; nothing is thrown to the caller.
 */
public final class BrowserLauncher {

    private static final Logger log = Logger.getLogger(BrowserLauncher.class);

    /** System property naming the browser command. */
    private static final String BROWSER_PROPERTY = "tortelix.browser";

    private BrowserLauncher() {
    }

    /**
     * Opens the address in the browser. A null or empty address is ignored.
     */
    public static void open(String url) {
        if (url == null || url.trim().length() == 0) {
            log.warn("No address to open in the browser");
            return;
        }
        // Trimmed so that surrounding spaces end up neither inside a command argument nor in the
        // URI.
        url = url.trim();
        String command = System.getProperty(BROWSER_PROPERTY);
        try {
            // A blank property counts as unset and falls through to the desktop.
            if (command != null && command.trim().length() > 0) {
                run(buildCommand(command.trim(), url));
            } else if (!openWithDesktop(url)) {
                run(systemCommand(url));
            }
        } catch (IOException e) {
            log.error("Unable to open " + url + " in the browser", e);
        }
    }

    /**
     * Opens the address in the browser. A null address is ignored.
     */
    public static void open(URL url) {
        open((url != null) ? url.toString() : null);
    }

    private static List<String> buildCommand(String command, String url) {
        List<String> arguments = new ArrayList<String>();
        boolean placed = false;
        // Quotes in the property have no special meaning, so a path with spaces is split into
        // several arguments. The address is put in after the split, so spaces in it never split
        // it.
        for (String part : command.split("\\s+")) {
            // Example: "chromium --new-window %s" gives [chromium, --new-window, url]; "firefox"
            // has no placeholder and gives [firefox, url].
            if (part.contains("%s")) {
                part = part.replace("%s", url);
                placed = true;
            }
            arguments.add(part);
        }
        if (!placed) {
            arguments.add(url);
        }
        return arguments;
    }

    /**
     * @return false when the desktop has no browser to offer
     */
    private static boolean openWithDesktop(String url) throws IOException {
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            return false;
        }
        try {
            desktop.browse(new URI(url));
            return true;
        } catch (URISyntaxException e) {
            // A malformed address is reported like an I/O failure, so open logs it instead of
            // going on to the system opener.
            throw new IOException("Not a valid address: " + url, e);
        } catch (UnsupportedOperationException e) {
            // Treated like a desktop without a browser, so open falls back to the system opener.
            return false;
        }
    }

    private static List<String> systemCommand(String url) {
        List<String> arguments = new ArrayList<String>();
        // When os.name is missing, the empty string selects xdg-open.
        String os = System.getProperty("os.name", "").toLowerCase();
        if (os.startsWith("windows")) {
            arguments.add("rundll32");
            arguments.add("url.dll,FileProtocolHandler");
        } else if (os.startsWith("mac")) {
            arguments.add("open");
        } else {
            arguments.add("xdg-open");
        }
        arguments.add(url);
        return arguments;
    }

    private static void run(List<String> arguments) throws IOException {
        log.debug("Opening browser: " + arguments);
        ProcessBuilder builder = new ProcessBuilder(arguments);
        builder.redirectErrorStream(true);
        // With error output merged into discarded output, neither stream of the child is left
        // unread; the Process is not kept, so nothing waits for it.
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.start();
    }
}
