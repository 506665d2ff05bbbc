/*
 * Runs TroubleshootingDialog on the Swing event thread and drives it through its components, which
 * two recursive lookups find by type and label. A Swing Timer, started with the dialog, answers
 * whatever modal window shows: it approves the file chooser with the current test's target file,
 * and it records and closes each message box. That lets the Save click finish inside
 * invokeAndWait. Each test then checks what was written, or that nothing was, along with the
 * recorded messages.
 */
package com.tortelix.viewer.troubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Help > About > Troubleshooting: the dialog's Save button writes the collected context (the
 * description, the threads' stack traces, the machine information, the acknowledgement address)
 * as a zip, and a file that cannot be written is reported. The file chooser and the message boxes
 * are answered by a timer, as a user would. Needs a display (Xvfb in the build).
 */
public class TroubleshootingDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TroubleshootingDialog dialog;
    private Timer answerer;
    /**
     * Written by the test thread and read by the timer on the event thread, hence volatile.
     */
    private volatile File target;
    /**
     * Filled on the event thread and read by the test thread afterwards, so a thread-safe list is
     * used.
     */
    private final List<String> messages = new CopyOnWriteArrayList<String>();

    @Before
    public void openDialog() throws Exception {
        // Without a display the test is skipped rather than failed; closeDialog still runs, which
        // is why it checks for null.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The components are created on the event thread, and invokeAndWait makes dialog and
        // answerer set before the test goes on.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog = new TroubleshootingDialog(null);
                // Answers the save chooser with the target file and closes each message box.
                answerer = new Timer(50, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        for (Window window : Window.getWindows()) {
                            // Hidden windows are skipped, so a chooser or message box already
                            // closed is not answered again.
                            if (!window.isShowing()) {
                                continue;
                            }
                            JFileChooser chooser = find(window, JFileChooser.class);
                            if (chooser != null) {
                                chooser.setSelectedFile(target);
                                // approveSelection closes the chooser as if the user had confirmed
                                // it, handing the target file to the dialog.
                                chooser.approveSelection();
                                continue;
                            }
                            JOptionPane pane = find(window, JOptionPane.class);
                            if (pane != null) {
                                messages.add(String.valueOf(pane.getMessage()));
                                // Setting the value closes the option pane's dialog; the message
                                // text is kept first for the assertions.
                                pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                            }
                        }
                    }
                });
                answerer.start();
            }
        });
    }

    @After
    public void closeDialog() throws Exception {
        // Stops the timer before disposing the dialog, so it cannot answer windows of the next
        // test. Both fields are null when the assumption skipped the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (answerer != null) {
                    answerer.stop();
                }
                if (dialog != null) {
                    dialog.dispose();
                }
            }
        });
    }

    @Test
    public void savedZipHoldsTheContext() throws Exception {
        target = new File(folder.getRoot(), "context.zip");
        // The test thread waits in invokeAndWait during the save, so a thread with this name must
        // be among the saved stack traces.
        final String testThread = Thread.currentThread().getName();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The first text area and the first text field found serve as the description and
                // the e-mail address.
                find(dialog, JTextArea.class).setText("Thumbnails stay grey");
                find(dialog, JTextField.class).setText("officer@example.org");
                button(dialog, JCheckBox.class, "Send me an acknowledgement").setSelected(true);
                button(dialog, AbstractButton.class, "Save").doClick();
            }
        });
        // Exactly one message box must have appeared: the success notice.
        assertEquals("[The report was saved.]", messages.toString());
        assertTrue(target.isFile());

        ZipInputStream zip = new ZipInputStream(new FileInputStream(target));
        try {
            // The zip must hold a single entry, which the final getNextEntry null confirms, and
            // its data is one serialized TroubleshootingContext.
            ZipEntry entry = zip.getNextEntry();
            assertEquals("TroubleshootingContext", entry.getName());
            // The ObjectInputStream reads straight from the zip stream's current entry.
            TroubleshootingContext context = (TroubleshootingContext) new ObjectInputStream(zip).readObject();
            assertEquals("Thumbnails stay grey", context.getDescription());
            assertEquals("officer@example.org", context.getEmailAddress());
            assertNotNull(context.getThreadStackTraces());
            boolean found = false;
            // Stack traces are keyed by ThreadInfo, so the test thread is looked for by name among
            // the keys.
            for (ThreadInfo info : context.getThreadStackTraces().keySet()) {
                found |= testThread.equals(info.getName());
            }
            assertTrue("the test thread is among the stack traces", found);
            assertNotNull(context.getReportModel());
            // The machine information must describe the running JVM, compared here through the
            // os.name system property.
            assertEquals(System.getProperty("os.name"), context.getReportModel().getOsInfo().getOsName());
            assertNotNull("the jar manifests are attached", context.getExtras());
            assertNull(zip.getNextEntry());
        } finally {
            zip.close();
        }
    }

    @Test
    public void fileThatCannotBeWrittenIsReported() throws Exception {
        // The parent folder does not exist, so the zip cannot be created.
        target = new File(new File(folder.getRoot(), "no such folder"), "context.zip");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Without stack traces and machine information, and without an acknowledgement.
                button(dialog, JCheckBox.class, "Stack traces").setSelected(false);
                button(dialog, JCheckBox.class, "Machine information").setSelected(false);
                button(dialog, AbstractButton.class, "Save").doClick();
            }
        });
        // The only message names just the file, not its folder, and no file is left behind.
        assertEquals("[File not found: context.zip]", messages.toString());
        assertFalse(target.exists());
    }

    /**
     * Searches depth first in component order and returns the first component of the type at any
     * depth, or null if none matches.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as find, but a match must also carry exactly the given text, which tells apart
     * checkboxes and buttons of the same type.
     */
    private static <T extends AbstractButton> T button(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && text.equals(((AbstractButton) c).getText())) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = button((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
