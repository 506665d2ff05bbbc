/*
 * Checks the offline queue end to end. A disconnected OfflineSubmissionManager records
 * submissions, notes, keyhole edits and deletions under a temporary data directory. replay then
 * logs in to a ManagerServer started on a free local port and loads that queue into a fresh
 * manager. It runs processOfflineSubmissions on the event thread, waits for the progress dialog to
 * show its finished text, closes the dialog and inspects the ManagerStore directly. setUp must run
 * before each test and tearDown restores the data-directory property.
 */
package com.tortelix.viewer.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.tortelix.common.ResourcesSingleton;
import com.tortelix.datastore.ManagerCallbackBase;
import com.tortelix.managerconnection.ManagerConnectionImpl;
import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.scan.ScanResult;
import com.tortelix.standin.ManagerServer;
import com.tortelix.standin.ManagerStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The offline queue: submissions and notes queued while disconnected are sent to the manager
 * (the stand-in, started here) after the next login, in the order they were made, and the queue
 * is empty afterwards.
 */
public class OfflineSubmissionManagerTest {

    /**
     * This holds the data-directory property as it was before the test, so tearDown can put it
     * back, or clear it if it was unset.
     */
    private String dataDirectory;
    private ManagerServer server;
    private ManagerStore store;
    private ManagerConnectionImpl connection;

    @Before
    public void setUp() throws Exception {
        assumeFalse("the replay shows a progress dialog", GraphicsEnvironment.isHeadless());
        dataDirectory = System.getProperty("tortelix.data.directory");
        // Each test gets its own new temporary directory, so each test starts from an empty
        // directory for the queue.
        File data = Files.createTempDirectory("offline").toFile();
        System.setProperty("tortelix.data.directory", data.getPath());
        // The cache property is set only when absent and is never cleared in tearDown, so once set
        // it stays for later tests in the same JVM.
        if (System.getProperty("tortelix.cache.directory") == null) {
            System.setProperty("tortelix.cache.directory", new File(data, "signatures").getPath());
        }
        File users = new File(data, "users.txt");
        // This single user line holds the name and password that replay logs in with.
        Files.write(users.toPath(), Arrays.asList("officer secret lawEnforcement offlineMax=3"));
        store = new ManagerStore();
        store.loadUsers(users);
        server = new ManagerServer(store);
        // Port 0 lets the system pick a free port, and the port returned by start is the one the
        // connection dials.
        connection = new ManagerConnectionImpl(new ServerAddress("127.0.0.1", server.start(0)));
    }

    @After
    public void tearDown() {
        // These null checks cover a setUp that stopped at the headless assumption before the
        // server and connection were created.
        if (connection != null) {
            connection.close();
        }
        if (server != null) {
            server.stop();
        }
        if (dataDirectory == null) {
            System.clearProperty("tortelix.data.directory");
        } else {
            System.setProperty("tortelix.data.directory", dataDirectory);
        }
    }

    /**
     * The SHA-1 and MD5 are digests of the name itself, so distinct names give distinct signatures
     * the store can tell apart. No image id is set, so the manager does not yet know the image.
     */
    private static ScanResult image(String name) throws Exception {
        Signature signature = new Signature();
        signature.setFilename(name);
        signature.setSha1(MessageDigest.getInstance("SHA-1").digest(name.getBytes("UTF-8")));
        signature.setMd5(MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8")));
        MatchingSignature match = new MatchingSignature();
        match.setSignature(signature);
        ScanResult result = new ScanResult();
        result.setSignatureMatch(match);
        return result;
    }

    private static ImageNote note(String text) {
        ImageNote note = new ImageNote();
        note.setNotesText(text);
        return note;
    }

    /**
     * This is a depth-first search that returns the first JTextField at any depth, taken here as
     * the progress dialog's status line, or null if there is none.
     */
    private static JTextField statusField(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTextField) {
                return (JTextField) c;
            }
            if (c instanceof Container) {
                JTextField found = statusField((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The next online login finds the queue and sends it, as the Controller does on Yes; returns
     * once the progress dialog reports the end and has been closed.
     */
    private OfflineSubmissionManager replay(String finishedKey, int count) throws Exception {
        // The one-element array lets the anonymous handler pass the login's UserStatus back out,
        // and it is read only after login has returned true.
        final UserStatus[] status = new UserStatus[1];
        connection.connect();
        // The handler is installed after connect and before login, so the status sent in answer to
        // the login is captured.
        connection.setResponseHandler(new ManagerCallbackBase() {
            public void onUserStatus(UserStatus s) {
                status[0] = s;
            }
        });
        assertTrue(connection.login(new LoginRequest("officer", "secret")));
        final OfflineSubmissionManager replay = new OfflineSubmissionManager();
        // The new manager reads the queue that the disconnected session left in the data
        // directory. If hasPendingSubmissions were false, nothing would be sent.
        replay.initializeCache();
        assertTrue(replay.hasPendingSubmissions());
        // on the event thread, as the Yes button runs it; it returns when the dialog closes
        final CountDownLatch returned = new CountDownLatch(1);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                replay.processOfflineSubmissions(connection, null, status[0]);
                returned.countDown();
            }
        });

        // The expected text is the bundle message formatted with count. For example, the first
        // test passes 2 for its two images. Only an exact match ends the poll, so a wrong count
        // times out.
        String finished = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true)
                .getMessage(finishedKey, count);
        OfflineSubmitDialog dialog = null;
        // This checks every open window every 50 ms for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (dialog == null && System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof OfflineSubmitDialog && w.isShowing()
                        && finished.equals(statusField((Container) w).getText())) {
                    dialog = (OfflineSubmitDialog) w;
                }
            }
            Thread.sleep(50);
        }
        assertTrue("the replay did not finish", dialog != null);
        final OfflineSubmitDialog shown = dialog;
        // Hiding and disposing the dialog on the event thread lets the invokeLater task finish.
        // The latch then confirms that processOfflineSubmissions returned within 10 seconds.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                shown.setVisible(false);
                shown.dispose();
            }
        });
        assertTrue(returned.await(10, TimeUnit.SECONDS));

        return replay;
    }

    @Test
    public void queuedCommandsAreReplayedInOrderAndTheQueueEmpties() throws Exception {
        // disconnected session: the commands go to the local queue
        OfflineSubmissionManager offline = new OfflineSubmissionManager();
        offline.connect();
        offline.setResponseHandler(new ManagerCallbackBase());
        ScanResult first = image("first.jpg");
        ScanResult second = image("second.jpg");
        // The submitter id here is -1, yet the test later expects "officer" as submitter, the user
        // who logged in during the replay.
        offline.submitImage(new SubmissionRecord(first.getSignatureMatch().getSignature(), -1, Category.SAFE), first);
        offline.submitNote(note("note one"), first);
        offline.submitNote(note("note two"), first);
        offline.submitImage(new SubmissionRecord(second.getSignatureMatch().getSignature(), -1, Category.INDECENT), second);
        offline.close();
        // nothing has reached the manager yet
        assertFalse(store.lookup(first.getSignatureMatch().getSignature()).isMatched());

        // Two images were queued, so the finished message is expected with a count of 2, and the
        // two notes are not counted.
        OfflineSubmissionManager replay = replay("offline.submit.finishedMessage", 2);

        // the manager holds each image with its category; the notes follow the submission they
        // belong to, on the manager's id of the image, in the order they were written
        MatchingSignature one = store.lookup(first.getSignatureMatch().getSignature());
        assertTrue(one.isMatched());
        assertEquals(Category.SAFE.getId(), one.getSubmissionRecords().get(0).getCategory().getId());
        assertEquals("officer", one.getSubmissionRecords().get(0).getSubmitter().getUsername());
        List<ImageNote> notes = one.getNotes();
        assertEquals(2, notes.size());
        assertEquals("note one", notes.get(0).getNotesText());
        assertEquals("note two", notes.get(1).getNotesText());
        // Increasing note ids show the store received the notes in the order they were queued.
        assertTrue(notes.get(0).getId() < notes.get(1).getId());
        assertEquals(one.getSignature().getId(), notes.get(0).getImageId());
        MatchingSignature two = store.lookup(second.getSignatureMatch().getSignature());
        assertEquals(Category.INDECENT.getId(), two.getSubmissionRecords().get(0).getCategory().getId());

        // The manager that replayed the queue sees it empty, and closeCache releases it.
        assertFalse(replay.hasPendingSubmissions());
        replay.closeCache();
    }

    @Test
    public void anEarlierSubmissionDeletedAndItsKeyholesChangedOfflineChangeOnTheManager() throws Exception {
        // an earlier online session left the image, its submission and a keyhole set on the manager
        UserStatus officer = store.lookupUser("officer");
        ScanResult image = image("earlier.jpg");
        Signature signature = image.getSignatureMatch().getSignature();
        // The image id the store assigns is copied onto the ScanResult, so the offline commands
        // refer to the image the manager already holds.
        long imageId = store.submit(officer, new SubmissionRecord(signature, officer.getId(), Category.SAFE)).getImageId();
        KeyholeContainerData keyholes = new KeyholeContainerData();
        keyholes.setImageId(imageId);
        keyholes.setDescription("first");
        int keyholeId = (int) store.submitKeyholes(officer, keyholes);
        image.setImageId(imageId);

        // disconnected: the keyhole set is edited and the submission deleted
        OfflineSubmissionManager offline = new OfflineSubmissionManager();
        offline.connect();
        offline.setResponseHandler(new ManagerCallbackBase());
        KeyholeContainerData edited = new KeyholeContainerData();
        edited.setImageId(imageId);
        // Carrying the existing keyhole id makes this an edit of that set rather than a new set.
        edited.setKeyholeId(keyholeId);
        edited.setDescription("second");
        offline.updateKeyholes(edited, image);
        // The submission record is the one the store holds, so the queued delete names a record
        // the manager knows.
        offline.deleteSubmission(store.lookup(signature).getSubmissionRecords().get(0));
        offline.close();

        // Both commands concern one image, and the single-item finished message is expected with a
        // count of 1.
        replay("offline.submit.one.finishedMessage", 1).closeCache();

        // the last command is sent without waiting for its answer
        long end = System.currentTimeMillis() + 5000;
        // This polls every 50 ms for up to 5 seconds until the store no longer reports a match.
        while (store.lookup(signature).isMatched() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        MatchingSignature held = store.lookup(signature);
        assertFalse(held.isMatched());
        // Still exactly one set with the new description shows the edit replaced the set rather
        // than adding a second one.
        assertEquals(1, held.getKeyholes().size());
        assertEquals("second", held.getKeyholes().get(0).getDescription());
    }
}
