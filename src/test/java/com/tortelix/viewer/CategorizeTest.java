/*
 * Logs a user in to a local ManagerServer and follows scanned images through categorizing. The
 * scanned helper builds a ScanResult from a signature lookup. Submitting a record moves the result
 * from the unknown list of ImageListManager to its category's list, and deleting the submission
 * moves it back. Server answers and the SubmissionRecordDeletedEvent from the bus share one
 * blocking queue, which the tests poll in the order they send requests. tearDown removes the bus
 * listener and clears the Controller's user status, so neither reaches later tests.
 */
package com.tortelix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tortelix.common.ImageClassifierConfig;
import com.tortelix.datastore.ManagerCallbackBase;
import com.tortelix.managerconnection.ManagerConnectionImpl;
import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.scan.ScanResult;
import com.tortelix.standin.ManagerServer;
import com.tortelix.standin.ManagerStore;
import com.tortelix.standin.TestUsers;
import com.tortelix.viewer.categories.IconCategory;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.events.SubmissionRecordDeletedEvent;
import com.tortelix.viewer.panels.SubmissionsPanel;
import com.tortelix.viewer.thumbnail2.CategoryView;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;

import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Categorizing a scanned image: the submission goes to the (stand-in) manager through the
 * program's connection, and the image lists move the result to the category's tab, as
 * MainFrame.onSubmissionAccepted does; deleting the submission from the Submissions pane moves it
 * back, as the Controller does on SubmissionRecordDeletedEvent.
 */
public class CategorizeTest {

    private ManagerServer server;
    private ManagerConnectionImpl connection;
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
    private volatile UserStatus status;
    /**
     * Created only after login. onImageSubmitted reads this field when it runs, and that happens
     * only for submissions made later.
     */
    private ImageListManager images;
    /**
     * Held in a field so that tearDown unsubscribes the same listener object that setUp
     * subscribed.
     */
    private final EventListener deletedListener = new EventListener() {
        public void processEvent(AppEvent event) {
            answers.add(event);
        }
    };

    @Before
    public void startStandIn() throws Exception {
        ManagerStore store = TestUsers.store("officer secret lawEnforcement offlineMax=3");
        server = new ManagerServer(store);
        int port = server.start(0);
        connection = new ManagerConnectionImpl(new ServerAddress("127.0.0.1", port));
        connection.connect();
        connection.setResponseHandler(new ManagerCallbackBase() {
            public void onUserStatus(UserStatus s) {
                status = s;
            }

            public void onMatchingSignature(MatchingSignature signature) {
                answers.add(signature);
            }

            public void onImageSubmitted(SubmissionRecord record, ScanResult result) {
                // what MainFrame.onSubmissionAccepted does with the image lists
                images.refreshSignatureMatches(result);
                answers.add(record);
            }

            public void onSubmissionDeleted(SubmissionRecord record) {
                answers.add("deleted " + record.getSubmissionId());
            }

            public void onError(int command, int errorCode, String message) {
                answers.add(message);
            }
        });
        assertTrue(connection.login(new LoginRequest("officer", "secret")));
        // Set through Controller's static setter and reset to null in tearDown.
        Controller.setUserStatus(status);
        // Tabs lists all nine categories, so the lists have a tab for every category a result can
        // move to.
        images = new ImageListManager(new Tabs(), new ImageClassifierConfig());
        EventBus.getInstance().subscribe(SubmissionRecordDeletedEvent.SUBMISSION_RECORD_DELETED_EVENT_NAME,
                deletedListener);
    }

    @After
    public void stopStandIn() {
        EventBus.getInstance().unsubscribe(SubmissionRecordDeletedEvent.SUBMISSION_RECORD_DELETED_EVENT_NAME,
                deletedListener);
        Controller.setUserStatus(null);
        connection.close();
        server.stop();
    }

    /** The thumbnail tabs of the main window, without the window. */
    private static class Tabs implements CategoryView {
        public IconCategory[] getViews() {
            return new IconCategory[] {new IconCategory(Category.UNKNOWN, null),
                                       new IconCategory(Category.CAUTION, null),
                                       new IconCategory(Category.INDECENT, null),
                                       new IconCategory(Category.EXPLICIT, null),
                                       new IconCategory(Category.CHILD, null),
                                       new IconCategory(Category.DEVIANT, null),
                                       new IconCategory(Category.GAMING, null),
                                       new IconCategory(Category.SAFE, null),
                                       new IconCategory(Category.FAMILY, null)};
        }

        public Category getCategory() {
            return Category.UNKNOWN;
        }

        public void setCategory(Category category) {
        }

        public void addCategory(Category category) {
        }

        public void insertCategory(Category category, int i) {
        }

        public void refresh() {
        }

        public void setLoading(boolean b) {
        }
    }

    private static Signature signature(String name, String content) throws Exception {
        Signature signature = new Signature();
        signature.setFilename(name);
        signature.setSha1(MessageDigest.getInstance("SHA-1").digest(content.getBytes("UTF-8")));
        signature.setMd5(MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8")));
        return signature;
    }

    /** A scanned file with the manager's answer to its lookup, as the scan hands it on. */
    private ScanResult scanned(String name, String content) throws Exception {
        // Each call sends its own lookup, so two scans of the same content get separate
        // MatchingSignature answers and separate record objects.
        connection.sendMatchingSignature(signature(name, content), "image/jpeg");
        MatchingSignature match = (MatchingSignature) answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(match);
        // Only the fields the image lists and the submission read are filled: name, directory,
        // type and the lookup answer.
        ScanResult result = new ScanResult(1);
        result.setFilename(name);
        result.setDirectory("/photos");
        result.setMimeType("image/jpeg");
        result.setSignatureMatch(match);
        return result;
    }

    /**
     * Returns the category of the first record the manager holds for the signature of content, or
     * UNKNOWN when nothing matches or the match has no records. After the only SAFE record is
     * deleted, the same content gives UNKNOWN.
     */
    private Category lookup(String name, String content) throws Exception {
        connection.sendMatchingSignature(signature(name, content), "image/jpeg");
        MatchingSignature match = (MatchingSignature) answers.poll(10, TimeUnit.SECONDS);
        return match.isMatched() && !match.getSubmissionRecords().isEmpty()
                ? match.getSubmissionRecords().get(0).getCategory() : Category.UNKNOWN;
    }

    @Test
    public void categorizedImageIsSubmittedAndMovesToItsTabAndBackWhenTheSubmissionIsDeleted() throws Exception {
        ScanResult result = scanned("a.jpg", "image one");
        // A result just looked up that has no records is expected in the unknown list.
        images.addImage2(result);
        assertTrue(images.getUnknownImages().contains(result));

        // Controller.submitImageRecord: a new record of the user's for the image's signature
        SubmissionRecord record = new SubmissionRecord(result.getSignatureMatch().getSignature(),
                status.getId(), Category.SAFE);
        // The test expects this result to come back in onImageSubmitted, which passes it to
        // refreshSignatureMatches.
        connection.submitImage(record, result);
        assertEquals(record, answers.poll(10, TimeUnit.SECONDS));

        assertTrue(images.getSafeImages().contains(result));
        assertFalse(images.getUnknownImages().contains(result));
        // A new lookup under another name shows that the server stored the record as SAFE.
        assertEquals(Category.SAFE.getId(), lookup("copy.jpg", "image one").getId());

        // the Submissions pane's Delete: the manager forgets the record, the pane drops it
        connection.deleteSubmission(record);
        // The server's deletion answer comes first, before the pane step puts the bus event on the
        // queue.
        assertEquals("deleted " + record.getSubmissionId(), answers.poll(10, TimeUnit.SECONDS));
        // The pane is shown the result before removeRecord, because the event it posts is expected
        // to carry that image with the record, which getImage and getRecord read below.
        SubmissionsPanel pane = new SubmissionsPanel();
        pane.onResultSelected(result);
        pane.removeRecord(record);
        // The event arrives through deletedListener on the same queue, so the test waits for it
        // like a server answer.
        SubmissionRecordDeletedEvent deleted = (SubmissionRecordDeletedEvent) answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(deleted);
        // the Controller hands the deleted record to the image lists
        images.addSubmission(deleted.getImage(), deleted.getRecord());

        // With its only record gone, the result falls back from the SAFE list to the unknown list.
        assertTrue(result.getSubmissionRecords().isEmpty());
        assertFalse(images.getSafeImages().contains(result));
        assertTrue(images.getUnknownImages().contains(result));
        assertEquals(Category.UNKNOWN.getId(), lookup("copy.jpg", "image one").getId());
    }

    @Test
    public void aCopyLeftAfterTheOtherIsRemovedCanStillBeCategorized() throws Exception {
        ScanResult removed = scanned("a.jpg", "image two");
        ScanResult kept = scanned("b.jpg", "image two");
        images.addImage2(removed);
        images.addImage2(kept);
        // Removing one copy must not stop the kept copy from moving when its own submission is
        // answered.
        images.removeImage(removed);

        SubmissionRecord record = new SubmissionRecord(kept.getSignatureMatch().getSignature(),
                status.getId(), Category.SAFE);
        connection.submitImage(record, kept);

        assertEquals(record, answers.poll(10, TimeUnit.SECONDS));
        assertTrue(images.getSafeImages().contains(kept));
    }

    @Test
    public void aDeletedSubmissionLeavesEveryCopyOfTheImage() throws Exception {
        ScanResult earlier = scanned("c.jpg", "image three");
        images.addImage2(earlier);
        connection.submitImage(new SubmissionRecord(earlier.getSignatureMatch().getSignature(),
                status.getId(), Category.SAFE), earlier);
        // The submission answer is taken off the queue without being checked, so that later polls
        // get the replies they expect.
        answers.poll(10, TimeUnit.SECONDS);
        // two more copies, each looked up on its own, so each holds its own copy of the record
        ScanResult first = scanned("d.jpg", "image three");
        ScanResult second = scanned("e.jpg", "image three");
        images.addImage2(first);
        images.addImage2(second);

        // Picks the user's record from first's own list by user id, removes it from first only,
        // and then hands it to addSubmission as the Controller does for a deletion.
        SubmissionRecord deleted = first.findExistingSubmission(status.getId());
        first.removeSubmissionRecord(deleted);
        images.addSubmission(first, deleted);

        // second held a separate record object, yet the test expects addSubmission to clear it
        // too, so second also goes back to unknown.
        assertEquals(null, second.findExistingSubmission(status.getId()));
        assertTrue(images.getUnknownImages().contains(second));
    }
}
