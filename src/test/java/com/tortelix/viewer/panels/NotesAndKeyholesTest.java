/*
 * Drives notes and keyholes through a ManagerConnectionImpl logged in to a ManagerServer on a free
 * local port. Every manager answer goes into one blocking queue, and the note answers also update
 * a ViewNotesPanel. Each test sends a command and takes the next answer with a 10-second limit. It
 * then reads back what the manager holds through a second scan of the same content under another
 * file name. setUp must log in and set Controller's static user status before any test, and
 * tearDown clears that status.
 */
package com.tortelix.viewer.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortelix.datastore.ManagerCallbackBase;
import com.tortelix.managerconnection.ManagerConnectionImpl;
import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.KeyholeFactory;
import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.scan.ScanResult;
import com.tortelix.standin.ManagerServer;
import com.tortelix.standin.ManagerStore;
import com.tortelix.standin.TestUsers;
import com.tortelix.viewer.KeyholeDocument;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.images.filters.ScaledFilterFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Notes and keyholes of a selected image, sent through the program's connection to the (stand-in)
 * manager the way the Controller sends them, and shown in the Notes pane as the main window shows
 * them.
 */
public class NotesAndKeyholesTest {

    private ManagerServer server;
    private ManagerConnectionImpl connection;
    /**
     * Every callback adds its payload here, so answer() returns answers in arrival order. An error
     * arrives as its message string, which then fails the test's assertSame or cast.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
    /**
     * The field is volatile because the connection's callback writes it and the test thread reads
     * it after login.
     */
    private volatile UserStatus status;
    private ViewNotesPanel notesPane;

    @Before
    public void startStandIn() throws Exception {
        ManagerStore store = TestUsers.store("officer secret lawEnforcement offlineMax=3");
        server = new ManagerServer(store);
        int port = server.start(0);
        // The pane is created before the handler is installed because the note callbacks update
        // it.
        notesPane = new ViewNotesPanel();
        connection = new ManagerConnectionImpl(new ServerAddress("127.0.0.1", port));
        connection.connect();
        // what Controller.ManagerCallbacks and MainFrame do with the answers
        connection.setResponseHandler(new ManagerCallbackBase() {
            public void onUserStatus(UserStatus s) {
                status = s;
            }

            public void onMatchingSignature(MatchingSignature signature) {
                answers.add(signature);
            }

            public void onNoteSaved(ImageNote note) {
                notesPane.addNote(note);
                answers.add(note);
            }

            public void onNoteChanged(ImageNote note) {
                notesPane.updateNote(note);
                answers.add(note);
            }

            public void onNoteRemoved(ImageNote note) {
                notesPane.removeNote(note);
                answers.add(note);
            }

            public void onKeyholesSaved(KeyholeContainer container) {
                answers.add(container);
            }

            public void onKeyholesChanged(KeyholeContainer container) {
                answers.add(container);
            }

            public void onExtendedInfo(ScanResult result) {
                answers.add(result);
            }

            public void onError(int command, int errorCode, String message) {
                answers.add(message);
            }
        });
        assertTrue(connection.login(new LoginRequest("officer", "secret")));
        // The user status is static in Controller, and the status captured at login is stored
        // there.
        Controller.setUserStatus(status);
    }

    @After
    public void stopStandIn() {
        // Clearing the static status keeps this test's user from leaking into later tests.
        Controller.setUserStatus(null);
        connection.close();
        server.stop();
    }

    private Object answer() throws InterruptedException {
        // A null result here means no answer arrived within 10 seconds.
        Object answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer from the manager", answer);
        return answer;
    }

    /** A scanned image the manager has been asked about, as the scan hands it on. */
    private ScanResult scanned(String name, String content) throws Exception {
        Signature signature = new Signature();
        signature.setFilename(name);
        signature.setSha1(MessageDigest.getInstance("SHA-1").digest(content.getBytes("UTF-8")));
        signature.setMd5(MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8")));
        connection.sendMatchingSignature(signature, "image/jpeg");
        // The signature match is the manager's answer to sendMatchingSignature, taken from the
        // queue.
        ScanResult result = new ScanResult(1);
        result.setFilename(name);
        result.setSignatureMatch((MatchingSignature) answer());
        return result;
    }

    /** What the manager now holds for the image, asked for as the viewer asks for it. */
    private ScanResult extendedInfo(String name, String content) throws Exception {
        // A new ScanResult from a fresh lookup means what is returned comes from the manager, not
        // from the object the test changed locally.
        ScanResult fresh = scanned(name, content);
        connection.updateExtendedInfo(fresh);
        // The answer to updateExtendedInfo is expected to be the same ScanResult object, now
        // filled in.
        assertSame(fresh, answer());
        return fresh;
    }

    /**
     * This is a depth-first search that returns the first JTable inside the container, or null.
     */
    private JTable table(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JTable) {
                return (JTable) c;
            }
            if (c instanceof Container) {
                JTable table = table((Container) c);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

    @Test
    public void noteIsCreatedUpdatedAndDeleted() throws Exception {
        ScanResult image = scanned("a.jpg", "image one");
        notesPane.onResultSelected(image);

        // the Create button: a note from the dialog, stamped with the image id
        ImageNote note = new ImageNote();
        note.setCaseNumber("C-7");
        note.setNotesText("first text");
        // The note is tied to the image by the signature id that the manager's match answer
        // carried.
        note.setImageId(image.getSignatureMatch().getSignature().getId());
        connection.submitNote(note, image);
        // The answer is the very note sent, and the manager has given it a positive id.
        assertSame(note, answer());
        assertTrue(note.getId() > 0);
        assertEquals(1, image.getNotes().size());
        assertEquals("first text", extendedInfo("b.jpg", "image one").getNotes().get(0).getNotesText());

        // The one-element array lets the listener count events, and only changes made after this
        // point are counted.
        final int[] tableChanges = new int[1];
        table(notesPane).getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                tableChanges[0]++;
            }
        });

        // the Edit button: the dialog's note takes the id and image id of the one edited
        ImageNote edited = new ImageNote();
        edited.setCaseNumber("C-7");
        edited.setNotesText("second text");
        edited.setId(note.getId());
        edited.setImageId(note.getImageId());
        edited.doUpdateNote();
        connection.updateNote(edited, image);
        assertSame(edited, answer());
        assertEquals(1, image.getNotes().size());
        assertEquals("second text", image.getNotes().get(0).getNotesText());
        // the pane shows the edited note
        assertEquals("second text", table(notesPane).getModel().getValueAt(0, 6));
        // Exactly one model event shows that the edit touched the table once.
        assertEquals(1, tableChanges[0]);
        assertEquals("second text", extendedInfo("b.jpg", "image one").getNotes().get(0).getNotesText());

        // the Delete button acts on the selected row
        JTable table = table(notesPane);
        // getSelectedNote reads the table's selection, so row 0 must be selected first.
        table.setRowSelectionInterval(0, 0);
        ImageNote selected = notesPane.getSelectedNote();
        selected.doDeleteNote();
        connection.deleteNote(selected, image);
        assertSame(selected, answer());
        // onNoteRemoved took the row out of the pane before answer() returned the note.
        assertEquals(0, table.getRowCount());
        assertTrue(image.getNotes().isEmpty());
        assertTrue(extendedInfo("b.jpg", "image one").getNotes().isEmpty());
    }

    @Test
    public void editingTheNoteOfAClosedCaseKeepsTheCaseClosed() {
        ImageNote closed = new ImageNote();
        closed.setCaseStatus(false);
        // the Edit button opens the dialog on a copy of the selected note
        NotesDialog dialog = new NotesDialog(new ImageNote(closed), true);
        try {
            assertFalse(dialog.buildNote().getCaseStatus());
        } finally {
            dialog.dispose();
        }
    }

    @Test
    public void aNoteOpenedToViewCannotBeEdited() {
        ImageNote note = new ImageNote();
        note.setNotesText("seen");
        // Passing false opens the dialog only to view the note.
        NotesDialog dialog = new NotesDialog(note, false);
        try {
            assertInputsLocked(dialog.getContentPane());
        } finally {
            dialog.dispose();
        }
    }

    /**
     * Plain JButtons must stay enabled. Text components must be disabled or not editable. Any
     * other AbstractButton, such as a check box, must be disabled. JButton is tested first because
     * it is also an AbstractButton.
     */
    private static void assertInputsLocked(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JButton) {
                assertTrue(c.isEnabled());
            } else if (c instanceof JTextComponent) {
                assertFalse(c.isEnabled() && ((JTextComponent) c).isEditable());
            } else if (c instanceof AbstractButton) {
                assertFalse(((AbstractButton) c).getText(), c.isEnabled());
            } else if (c instanceof Container) {
                assertInputsLocked((Container) c);
            }
        }
    }

    /**
     * This encodes a blank RGB image of the given size as JPEG bytes.
     */
    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpeg", out);
        return out.toByteArray();
    }

    @Test
    public void keyholeIsSavedReadBackAndDeleted() throws Exception {
        ScanResult image = scanned("a.jpg", "image two");

        // the viewer's document: a keyhole committed over the shown image, saved with a description
        KeyholeDocument document = new KeyholeDocument("a.jpg", ByteBuffer.wrap(jpeg(400, 300)), 200, -1,
                ScaledFilterFactory.createScaledFilter(ScaledFilterFactory.BOX_BLUR_FILTER, 14));
        // The keyhole's x of 40 is checked again on the set read back from the manager.
        document.addKeyhole(KeyholeFactory.getNewKeyhole(40, 30, 30, 30, 0));
        KeyholeContainer container = document.createContainer("two faces");
        // Controller.saveKeyhole
        container.setImageId(image.getSignatureMatch().getSignature().getId());
        connection.submitKeyholes(new KeyholeContainerData(container), image);
        // A positive keyhole id in the answer means the manager stored the set.
        KeyholeContainer saved = (KeyholeContainer) answer();
        assertTrue(saved.getKeyholeId() > 0);

        List<KeyholeContainer> readBack = extendedInfo("b.jpg", "image two").getKeyholes();
        assertEquals(1, readBack.size());
        KeyholeContainer kept = readBack.get(0);
        assertEquals("two faces", kept.getDescription());
        assertEquals(saved.getKeyholeId(), kept.getKeyholeId());
        assertEquals(1, kept.getKeyholeCount());
        assertEquals("200x150", kept.getResolution());
        assertEquals(40, kept.getKeyholeList().get(0).getX());

        // selecting the row loads the set into the viewer's document
        KeyholeDocument other = new KeyholeDocument("b.jpg", ByteBuffer.wrap(jpeg(400, 300)), 200, -1,
                ScaledFilterFactory.createScaledFilter(ScaledFilterFactory.BOX_BLUR_FILTER, 14));
        other.loadContainer(kept);
        assertEquals(1, other.getKeyholes().size());

        // the Keyholes pane's Delete (Controller.deleteKeyhole); the answer says it is gone
        kept.doDeleteKeyhole();
        connection.deleteKeyholes(new KeyholeContainerData(kept), image);
        KeyholeContainer removed = (KeyholeContainer) answer();
        // The answer's request type identifies it as the reply to the delete.
        assertEquals(ManagerMessage.E_VIEWER_COMMANDS.DELETE_KEYHOLE_CONTAINER, removed.getRequestType());
        // The image's own keyhole list is emptied along with the manager's copy.
        assertTrue(image.getKeyholes().isEmpty());
        assertTrue(extendedInfo("b.jpg", "image two").getKeyholes().isEmpty());
    }
}
