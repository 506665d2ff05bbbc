/*
 * Starts a ManagerServer with two users and opens two connections to it. One connection submits
 * signatures in three categories; the other is logged in with a Controller's ManagerCallbacks as
 * its handler and asks for a cache update. The test passes the CacheUpdateRequest straight to
 * Controller.processEvent, waits for the CacheUpdateEvent on the EventBus, and then polls the
 * CacheManager singleton until it holds the new hashes. A second request must then return nothing.
 * The Controller's static user status is saved before each test and restored after it, because it
 * is shared across tests.
 */
package com.tortelix.viewer.dockingwindows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortelix.cache.CacheDescriptionRecord;
import com.tortelix.cachemanager.CacheManager;
import com.tortelix.datastore.ManagerCallbackBase;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.events.CacheUpdateEvent;
import com.tortelix.events.CacheUpdateRequest;
import com.tortelix.managerconnection.ManagerConnectionImpl;
import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.scan.ScanResult;
import com.tortelix.standin.ManagerServer;
import com.tortelix.standin.ManagerStore;
import com.tortelix.standin.TestUsers;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Cache update (File > Update cache): the dialog's CacheUpdateRequest goes through the
 * Controller to the manager (the stand-in, started on a free port), whose answer comes back
 * through the Controller's callbacks as a CacheUpdateEvent that the CacheManager keeps: the
 * local cache then answers for the safe and child hashes others have submitted.
 */
public class CacheUpdateTest {

    private ManagerServer server;
    private ManagerConnectionImpl submitter;
    private ManagerConnectionImpl viewer;
    private UserStatus userStatusBefore;
    /**
     * Holds either the acknowledged SubmissionRecord or an error message. A failed submit
     * therefore makes the equality check in submit fail with the message visible.
     */
    private final BlockingQueue<Object> submitted = new LinkedBlockingQueue<Object>();
    private final BlockingQueue<CacheUpdateEvent> updates = new LinkedBlockingQueue<CacheUpdateEvent>();
    private final EventListener updateListener = new EventListener() {
        public void processEvent(AppEvent event) {
            if (event instanceof CacheUpdateEvent) {
                updates.add((CacheUpdateEvent) event);
            }
        }
    };

    @Before
    public void startStandIn() throws Exception {
        // Set before the CacheManager singleton is first used here, and only when no directory is
        // configured yet, so one given to the run is kept. The value ends with the platform
        // separator.
        if (System.getProperty("tortelix.cache.directory") == null) {
            File cache = Files.createTempDirectory("cache").toFile();
            System.setProperty("tortelix.cache.directory", cache.getPath() + File.separator);
        }
        userStatusBefore = Controller.getUserStatus();
        ManagerStore store = TestUsers.store("officer secret lawEnforcement", "colleague secret2 lawEnforcement");
        server = new ManagerServer(store);
        int port = server.start(0);

        submitter = new ManagerConnectionImpl(new ServerAddress("127.0.0.1", port));
        submitter.connect();
        submitter.setResponseHandler(new ManagerCallbackBase() {
            public void onImageSubmitted(SubmissionRecord record, ScanResult result) {
                submitted.add(record);
            }

            public void onError(int command, int errorCode, String message) {
                submitted.add(message);
            }
        });
        assertTrue(submitter.login(new LoginRequest("colleague", "secret2")));

        // This connection logs in only after the test has made the Controller's callbacks its
        // handler, so every answer it receives goes through them.
        viewer = new ManagerConnectionImpl(new ServerAddress("127.0.0.1", port));
        viewer.connect();
        EventBus.getInstance().subscribe(CacheUpdateEvent.EVENT_NAME, updateListener);
    }

    @After
    public void stopStandIn() {
        EventBus.getInstance().unsubscribe(CacheUpdateEvent.EVENT_NAME, updateListener);
        submitter.close();
        viewer.close();
        server.stop();
        Controller.setUserStatus(userStatusBefore);
    }

    /**
     * The filename is the text plus .jpg, and both hashes are digests of the text's UTF-8 bytes.
     * Unique text therefore gives unique hashes.
     */
    private static Signature signature(String content) throws Exception {
        Signature signature = new Signature();
        signature.setFilename(content + ".jpg");
        signature.setSha1(MessageDigest.getInstance("SHA-1").digest(content.getBytes("UTF-8")));
        signature.setMd5(MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8")));
        return signature;
    }

    /**
     * Blocks up to ten seconds for the acknowledgement. A timeout yields null, which fails the
     * equality check.
     */
    private SubmissionRecord submit(Signature signature, Category category) throws Exception {
        SubmissionRecord record = new SubmissionRecord(signature, 0, category);
        submitter.submitImage(record, null);
        assertEquals(record, submitted.poll(10, TimeUnit.SECONDS));
        return record;
    }

    /**
     * Returns null when the cache has no entry or no records for the signature, and otherwise the
     * category of the first record.
     */
    private static Category cachedCategory(Signature signature) {
        ArrayList<SubmissionRecord> records = new ArrayList<SubmissionRecord>();
        if (CacheManager.getInstance().lookup(signature, records, null) == null || records.isEmpty()) {
            return null;
        }
        return records.get(0).getCategory();
    }

    /**
     * The request carries the cache's current description, so the second call can receive only
     * what came after the first. The answer arrives on the bus through the Controller's callbacks,
     * not as a return value.
     */
    private CacheUpdateEvent requestUpdate(Controller controller) throws Exception {
        controller.processEvent(new CacheUpdateRequest(CacheManager.getInstance().getCacheDescription()));
        CacheUpdateEvent event = updates.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer to the cache update", event);
        return event;
    }

    @Test
    public void theSafeAndChildHashesSubmittedByOthersGoIntoTheLocalCache() throws Exception {
        // A fresh UUID in every text keeps these hashes from matching any left in a cache that
        // persisted from an earlier run.
        String run = UUID.randomUUID().toString();
        Signature child = signature("child " + run);
        Signature safe = signature("safe " + run);
        Signature explicit = signature("explicit " + run);
        assertNull(cachedCategory(child));
        assertNull(cachedCategory(safe));
        // A cache left by an earlier run may know ids this new stand-in hands out again: skip them.
        CacheDescriptionRecord before = CacheManager.getInstance().getCacheDescription();
        // Fillers are submitted until the server hands out an id at or above the highest id
        // already cached, so the real submissions get higher ids. For example, with known = 3 the
        // fillers take ids 1, 2 and 3, and the child gets 4. With an empty cache, one filler is
        // still sent.
        long known = Math.max(before.getHighestSafeId(), before.getHighestChildPornId());
        // A cache holding 5000 or more ids skips the test instead of submitting that many fillers.
        Assume.assumeTrue("the local cache knows ids from another manager", known < 5000);
        while (submit(signature("filler " + UUID.randomUUID()), Category.EXPLICIT).getSignature().getId() < known) {
            // next
        }
        SubmissionRecord childRecord = submit(child, Category.CHILD);
        SubmissionRecord safeRecord = submit(safe, Category.SAFE);
        submit(explicit, Category.EXPLICIT);

        Controller controller = BareController.create();
        // ManagerCallbacks is an inner class, so it is bound to this bare Controller instance.
        Controller.ManagerCallbacks callbacks = controller.new ManagerCallbacks();
        viewer.setResponseHandler(callbacks);
        assertTrue(viewer.login(new LoginRequest("officer", "secret")));
        // The start-up never ran, so the datastore field is set directly; processEvent uses it to
        // reach the manager.
        controller.datastore = viewer;

        CacheUpdateEvent first = requestUpdate(controller);
        // The first answer holds at least the child and safe signatures just submitted.
        assertTrue(first.getCacheUpdate().getCacheSignatures().size() >= 2);
        // the CacheManager keeps the update on the event bus's thread: wait for it
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to ten seconds until the child hash is found and the cache's
        // highest child id has reached the new record's id.
        while ((cachedCategory(child) == null
                || CacheManager.getInstance().getCacheDescription().getHighestChildPornId() < childRecord.getSignature().getId())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(Category.CHILD, cachedCategory(child));
        assertEquals(Category.SAFE, cachedCategory(safe));
        // only the safe and child hashes are handed out
        assertNull(cachedCategory(explicit));

        CacheDescriptionRecord description = CacheManager.getInstance().getCacheDescription();
        assertTrue(description.getHighestChildPornId() >= childRecord.getSignature().getId());
        assertTrue(description.getHighestSafeId() >= safeRecord.getSignature().getId());
        assertTrue(description.getLastUpdatedMillis() > 0);

        // the next update asks only for what came after: nothing new
        CacheUpdateEvent second = requestUpdate(controller);
        assertEquals(0, second.getCacheUpdate().getCacheSignatures().size());
    }
}
