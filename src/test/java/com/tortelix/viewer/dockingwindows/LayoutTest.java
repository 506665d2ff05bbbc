/*
 * Opens the main window with its layouts kept in a temporary folder and checks layouts end to end.
 * The first start writes default.lay. A window with the Notes pane can be saved, reset to the
 * default and loaded again. The saved-layout list reports names and files, and unreadable or
 * missing files are refused. A layout saved over the default is the one used at the next start.
 * All Swing work runs on the event thread through invokeAndWait, and the results are collected
 * there and asserted afterwards on the test thread. The tests are skipped where there is no
 * display.
 */
package com.tortelix.viewer.dockingwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tortelix.model.AppContext;
import com.tortelix.viewer.perspective.SavedPerspective;

/**
 * Layouts of the main window: the default layout written on the first start, a layout saved from
 * the window and read back (the Layout menu's save, load and reset), the saved-layout list, and
 * showing and hiding a pane through its View > Window action. Needs a display (Xvfb in the build).
 */
public class LayoutTest {

    /**
     * Each test gets a new empty folder, so every window starts as a first start with no layouts.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * TestFrame's override returns this folder, so it must be set before the frame is constructed,
     * as openWindow does. The first test's check shows that default.lay already exists right after
     * construction.
     */
    private File perspectives;
    /**
     * The second test replaces it with a restarted window, so closeWindow disposes whichever
     * window is current.
     */
    private MainFrame frame;

    /** The window with its layouts in a temporary folder instead of the data folder. */
    private class TestFrame extends MainFrame {
        TestFrame() {
            super(new AppContext(true), null);
        }

        /**
         * Sends every layout read and write of the window to the test folder instead of the data
         * folder.
         */
        @Override
        protected File getPerspectiveDirectory() {
            return perspectives;
        }
    }

    @Before
    public void openWindow() throws Exception {
        // Skips rather than fails where there is no display, since Swing cannot create a window
        // headless.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        perspectives = folder.newFolder("perspectives");
        // The window is built on the event thread, as Swing requires, and invokeAndWait holds the
        // test until it exists.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new TestFrame();
            }
        });
    }

    @After
    public void closeWindow() throws Exception {
        // The frame stays null when openWindow was skipped by the headless assumption.
        if (frame != null) {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    frame.dispose();
                }
            });
        }
    }

    @Test
    public void aSavedLayoutIsReadBackAndTheDefaultLayoutResetsIt() throws Exception {
        final File work = new File(perspectives, "work.lay");
        // Exceptions thrown on the event thread are caught there and recorded as text, then
        // checked with assertNull once invokeAndWait returns.
        final AtomicReference<String> failure = new AtomicReference<String>();
        // Observations are stored in order and the assertions below read them by index. Adding or
        // removing any seen.add shifts every later index.
        final List<Object> seen = new ArrayList<Object>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // The first start finds no default layout, arranges the window and writes it.
                    File defaultFile = new File(perspectives, "default.lay");
                    seen.add(defaultFile.isFile());

                    // getRootWindow() is null while the pane is not placed in the window.
                    ClosableDockView notes = frame.viewsByTitle.get(MainFrame.NOTES_TITLE);
                    seen.add(notes.getRootWindow() == null);
                    // View > Window > Notes places the pane, then the window is saved as "work".
                    notes.getReportModel().actionPerformed(null);
                    seen.add(notes.getRootWindow() != null);
                    SavedPerspective saved = frame.createPerspectiveFromWindow();
                    saved.setName("Work");
                    saved.setDescription("with notes");
                    saved.setFile(work);
                    // savePerspective reports success as a boolean, and work.length() > 0 below
                    // confirms a file was actually written.
                    seen.add(frame.savePerspective(saved));

                    // Layout > Reset layout reads the default layout: the notes pane is gone.
                    frame.resetLayoutAction.actionPerformed(null);
                    seen.add(notes.getRootWindow() == null);
                    seen.add(frame.getPerspective().getName());

                    // Loading the saved layout brings the pane back and makes it the current one.
                    seen.add(frame.readPerspective(work));
                    seen.add(notes.getRootWindow() != null);
                    seen.add(frame.getPerspective().getName());
                    seen.add(frame.getPerspective().getDescription());
                    seen.add(frame.getPerspective().getFile());

                    // The pane's action hides it again.
                    notes.getReportModel().actionPerformed(null);
                    seen.add(notes.getRootWindow() == null);

                    // The saved-layout list holds both files with their names.
                    List<String> names = new ArrayList<String>();
                    for (SavedPerspective p : frame.loadPerspectives(perspectives)) {
                        names.add(p.getName() + "=" + p.getFile().getName());
                    }
                    // Sorting makes the expected string independent of the directory listing
                    // order. Uppercase 'W' sorts before lowercase 'd', so "Work=work.lay" comes
                    // first.
                    java.util.Collections.sort(names);
                    seen.add(names.toString());

                    // A file that is not a layout is refused.
                    File bad = new File(perspectives, "bad.lay");
                    // Three arbitrary bytes are not a layout, so reading the file must return
                    // false rather than throw. The same holds for a file that does not exist.
                    java.nio.file.Files.write(bad.toPath(), new byte[] {1, 2, 3});
                    seen.add(frame.readPerspective(bad));
                    seen.add(frame.readPerspective(new File(perspectives, "missing.lay")));

                    // View > Window ticks the panes that are in the window when it opens.
                    frame.getViewMenu();
                    // menuSelected is called directly, as opening the menu would call it. Notes
                    // was hidden just before, so the first tick is false. After showing the pane
                    // again, the tick is true.
                    MainFrame.WindowMenuListener ticks = frame.new WindowMenuListener();
                    ticks.menuSelected(null);
                    seen.add(notes.getMenuItem().isSelected());
                    notes.getReportModel().actionPerformed(null);
                    ticks.menuSelected(null);
                    seen.add(notes.getMenuItem().isSelected());
                } catch (Exception e) {
                    failure.set(e.toString());
                }
            }
        });
        assertNull(failure.get());
        assertEquals(Boolean.TRUE, seen.get(0));
        assertEquals("notes start outside the default layout", Boolean.TRUE, seen.get(1));
        assertEquals(Boolean.TRUE, seen.get(2));
        assertEquals(Boolean.TRUE, seen.get(3));
        assertTrue(work.length() > 0);
        assertEquals("reset closes the notes pane", Boolean.TRUE, seen.get(4));
        assertEquals("default", seen.get(5));
        assertEquals(Boolean.TRUE, seen.get(6));
        assertEquals("the loaded layout shows the notes pane", Boolean.TRUE, seen.get(7));
        assertEquals("Work", seen.get(8));
        assertEquals("with notes", seen.get(9));
        assertEquals(work, seen.get(10));
        assertEquals(Boolean.TRUE, seen.get(11));
        // Only two files are listed, because bad.lay is written after the list was taken.
        assertEquals("[Work=work.lay, default=default.lay]", seen.get(12));
        assertEquals(Boolean.FALSE, seen.get(13));
        assertEquals(Boolean.FALSE, seen.get(14));
        assertEquals(Boolean.FALSE, seen.get(15));
        assertEquals(Boolean.TRUE, seen.get(16));
    }

    @Test
    public void aLayoutWrittenBeforeIsReadAtTheNextStart() throws Exception {
        // Carries the saved file out of the event thread for the check after the restart.
        final AtomicReference<File> work = new AtomicReference<File>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ClosableDockView notes = frame.viewsByTitle.get(MainFrame.NOTES_TITLE);
                notes.getReportModel().actionPerformed(null);
                // Layout > Save layout over the default layout that the first start wrote.
                SavedPerspective current = frame.getPerspective() != null ? frame.getPerspective()
                        : frame.createPerspectiveFromWindow();
                current.setName("default");
                current.setFile(new File(perspectives, "default.lay"));
                assertTrue(frame.savePerspective(current));
                // The first window is disposed before the second is created, as at a restart.
                // frame is reassigned below, so closeWindow disposes the new window.
                frame.dispose();
                work.set(current.getFile());
            }
        });
        final AtomicReference<MainFrame> next = new AtomicReference<MainFrame>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                next.set(new TestFrame());
            }
        });
        frame = next.get();
        final AtomicReference<Object[]> seen = new AtomicReference<Object[]>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ClosableDockView notes = frame.viewsByTitle.get(MainFrame.NOTES_TITLE);
                // The pane state and the current layout are read on the event thread and handed
                // out in an array.
                seen.set(new Object[] {notes.getRootWindow() != null, frame.getPerspective()});
            }
        });
        assertEquals("the restarted window shows the saved notes pane", Boolean.TRUE, seen.get()[0]);
        assertNotNull(seen.get()[1]);
        // The restarted window's current layout is the default.lay file just written, and no
        // homeUser.lay file appears in the folder.
        assertEquals(work.get(), ((SavedPerspective) seen.get()[1]).getFile());
        assertFalse(new File(perspectives, "homeUser.lay").exists());
    }
}
