/*
 * Drives a real main window's status bar through the Controller. Three scans are started and ended
 * in turn. Then a listener counts status changes over 2.5 seconds and must see none. After Clear
 * all, the status controller's private timer field must be null. The controller is given the
 * window and an agent directly, and events go straight to processEvent on the test thread.
 */
package com.tortelix.viewer.dockingwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tortelix.agent.AgentController;
import com.tortelix.events.scan.CrawlStateEvent;
import com.tortelix.events.scan.ProgressEvent;
import com.tortelix.events.scan.ScanStartedEvent;
import com.tortelix.model.AppContext;
import com.tortelix.viewer.events.ClearAllEvent;
import com.tortelix.viewer.statusbar.DefaultStatusController;
import com.tortelix.viewer.statusbar.StatusListener;

/**
 * The status bar as the Controller drives it through scans one after another: each scan's clock
 * stops when the scan ends, so nothing ticks afterwards (a tick of a finished scan resets the scan
 * toolbar), and Clear all with no scan running starts no clock. Needs a display (Xvfb in the build).
 */
public class ScanStatusTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainFrame frame;

    @After
    public void closeWindow() throws Exception {
        if (frame != null) {
            // The frame stays null when the test was skipped for lack of a display.
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        }
    }

    @Test
    public void noClockTicksAfterScansEndOrAfterClearAll() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final File perspectives = folder.newFolder("perspectives");
        // The anonymous subclass keeps the window's layouts in a temporary folder instead of the
        // data folder.
        SwingUtilities.invokeAndWait(() -> frame = new MainFrame(new AppContext(true), null) {
            @Override
            protected File getPerspectiveDirectory() {
                return perspectives;
            }
        });
        // The window and agent are placed in the controller's fields directly, so the events below
        // reach this window's status bar.
        Controller controller = BareController.create();
        controller.gui = frame;
        controller.agent = new AgentController(null);
        String path = folder.getRoot().getPath();
        // Each round sends a progress event, a scan-start event and a crawl-state event with 0, in
        // that order. Three rounds check that no earlier scan's clock is left running when a later
        // one starts and ends.
        for (int scan = 0; scan < 3; scan++) {
            controller.processEvent(new ProgressEvent(path, 0, true));
            controller.processEvent(new ScanStartedEvent(path));
            controller.processEvent(new CrawlStateEvent(0));
        }
        final AtomicInteger changes = new AtomicInteger();
        // The listener is added only after the last scan ended, so it counts nothing but changes
        // from a clock still running.
        frame.getStatusBar().addListener(new StatusListener() {
            public void onChange() {
                changes.incrementAndGet();
            }
        });
        Thread.sleep(2500);
        assertEquals("status changes after the last scan ended", 0, changes.get());

        controller.processEvent(new ClearAllEvent());
        // timer is private in DefaultStatusController, and a null value means no clock is running.
        // Field.get needs the status bar to be that class.
        Field timer = DefaultStatusController.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertNull("the clock after Clear all", timer.get(frame.getStatusBar()));
    }
}
