/*
 * Starts a local ManagerServer on a free port with one user, connects a ManagerConnectionImpl to
 * it and checks login, image submission and signature lookup. Answers arrive through the
 * ManagerCallbackBase handler. The user status goes into a volatile field and every other answer
 * goes onto a blocking queue. Each test sends a request and then polls the queue, with a timeout,
 * for its reply.
 */
package com.tortelix.managerconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortelix.datastore.ManagerCallbackBase;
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

import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client the viewer logs in with, against the stand-in manager started on a free port.
 */
public class ManagerConnectionImplTest {

    private ManagerServer server;
    private ManagerConnectionImpl connection;
    /**
     * Replies are read in the order the requests were sent, so each poll must follow exactly one
     * request that yields one answer.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
    /**
     * Volatile so that a status set by the callback is visible to the test thread that reads it
     * after login returns.
     */
    private volatile UserStatus status;

    @Before
    public void startStandIn() throws Exception {
        // The line gives the username, the password, the lawEnforcement flag and an offline
        // maximum of 3, which the login test reads back from the status.
        ManagerStore store = TestUsers.store("officer secret lawEnforcement offlineMax=3");
        server = new ManagerServer(store);
        // Port 0 lets the server pick a free port, and start returns that port for the client.
        int port = server.start(0);
        connection = new ManagerConnectionImpl(new ServerAddress("127.0.0.1", port));
        connection.connect();
        connection.setResponseHandler(new ManagerCallbackBase() {
            public void onUserStatus(UserStatus s) {
                status = s;
            }

            public void onImageSubmitted(SubmissionRecord record, ScanResult result) {
                answers.add(record);
            }

            public void onMatchingSignature(MatchingSignature signature) {
                answers.add(signature);
            }

            public void onError(int command, int errorCode, String message) {
                answers.add(message);
            }
        });
    }

    @After
    public void stopStandIn() {
        connection.close();
        server.stop();
    }

    @Test
    public void rightPasswordLogsInAndHandsOverTheStatusFirst() throws Exception {
        // The test expects login to return only after onUserStatus has stored the status, so the
        // status is read without waiting.
        assertTrue(connection.login(new LoginRequest("officer", "secret")));
        assertNotNull(status);
        assertEquals("officer", status.getUsername());
        assertTrue(status.isLawEnforcement());
        assertEquals(3, status.getOfflineCountMax());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertFalse(connection.login(new LoginRequest("officer", "wrong")));
        assertNull(status);
    }

    /**
     * Hashes the UTF-8 bytes of content with SHA-1 and MD5, so two names with the same content get
     * equal hashes.
     */
    private static Signature signature(String name, String content) throws Exception {
        Signature signature = new Signature();
        signature.setFilename(name);
        signature.setSha1(MessageDigest.getInstance("SHA-1").digest(content.getBytes("UTF-8")));
        signature.setMd5(MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8")));
        return signature;
    }

    @Test
    public void submittedImageIsReturnedByALookupOfTheSameHash() throws Exception {
        assertTrue(connection.login(new LoginRequest("officer", "secret")));
        SubmissionRecord record = new SubmissionRecord(signature("a.jpg", "image one"), status.getId(), Category.SAFE);
        connection.submitImage(record, null);
        // The callback is expected to hand back the very record that was submitted, now holding a
        // positive submission id.
        assertSame(record, answers.poll(10, TimeUnit.SECONDS));
        assertTrue(record.getSubmissionId() > 0);

        // A different name with the same content, so the lookup finds the one record just
        // submitted.
        connection.sendMatchingSignature(signature("copy of a.jpg", "image one"), "image/jpeg");
        MatchingSignature match = (MatchingSignature) answers.poll(10, TimeUnit.SECONDS);
        assertTrue(match.isMatched());
        assertEquals(record.getSignature().getId(), match.getSignature().getId());
        assertEquals(1, match.getSubmissionRecords().size());
        SubmissionRecord found = match.getSubmissionRecords().get(0);
        assertEquals(record.getSubmissionId(), found.getSubmissionId());
        assertEquals(Category.SAFE.getId(), found.getCategory().getId());
        assertEquals("officer", found.getSubmitter().getUsername());

        connection.sendMatchingSignature(signature("b.jpg", "image two"), "image/jpeg");
        // Content that was never submitted gets an unmatched answer.
        assertFalse(((MatchingSignature) answers.poll(10, TimeUnit.SECONDS)).isMatched());
    }
}
