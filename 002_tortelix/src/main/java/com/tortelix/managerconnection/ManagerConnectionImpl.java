/*
 * Keeps one TCP link to the manager server and turns each ManagerConnection call into a
 * ManagerMessage plus a ResponseHandler. connect opens the socket and starts the reader thread.
 * Each request then goes through send, which registers it with the shared RequestManager and
 * records its id in ownRequests before writing. The reader runs readReplies, and dispatch either
 * matches an answer by id to its handler or passes it to handleUnsolicited. Most handlers come
 * from answer(), which routes errors to onError. connectionEnded and close share the socket, the
 * stream and the waiting ids under the object's lock.
 */
package com.tortelix.managerconnection;

import com.tortelix.cache.CacheDescriptionRecord;
import com.tortelix.common.DatastoreException;
import com.tortelix.common.KeywordConfiguration;
import com.tortelix.common.MimeTypes;
import com.tortelix.datastore.ManagerCallbackBase;
import com.tortelix.datastore.ManagerCallbacks2;
import com.tortelix.datastore.ManagerConnection;
import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.ManagerMessage.E_MANAGER_REPLIES;
import com.tortelix.protocol.ManagerMessage.E_VIEWER_COMMANDS;
import com.tortelix.protocol.ResponseHandler;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.Request;
import com.tortelix.protocol.requests.SeedCategorizationRequest;
import com.tortelix.protocol.requests.SeedLookupParameters;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.CacheUpdate;
import com.tortelix.protocol.responses.ClientAlert;
import com.tortelix.protocol.responses.CrawlSeed;
import com.tortelix.protocol.responses.MarketingMessageClientAlert;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.NCMCClientAlert;
import com.tortelix.protocol.responses.SeedCategorizationResponse;
import com.tortelix.protocol.responses.SeedLookupResponse;
import com.tortelix.protocol.responses.SubmissionResponse;
import com.tortelix.protocol.responses.Submitter;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.scan.ScanResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * The connection to the manager server. Each request goes out as a ManagerMessage, written with
 * Java serialization to a TCP socket; the RequestManager numbers it (request id) and keeps its
 * handler until the last answer with that id comes back. One reader thread per connection reads
 * the answers and hands them to the response handler (ManagerCallbacks2), so the callbacks run on
 * that thread. login() waits for its answer; every other request returns once it is sent.
 *
 * A lost connection fails the requests still waiting (onError) and every later request; the user
 * logs in again for a new connection.
 */
public class ManagerConnectionImpl implements ManagerConnection {

    private static final Logger logger = Logger.getLogger(ManagerConnectionImpl.class);

    /**
     * Milliseconds allowed both for the TCP connect and for the manager's stream header; after
     * that, reads have no timeout.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * Milliseconds login waits for its answer before it gives up and forgets the request.
     */
    private static final long LOGIN_TIMEOUT = 30000;

    /**
     * Only the protocol's own classes and the JDK's are read from the manager.
     */
    private static final ObjectInputFilter CLASS_FILTER =
            ObjectInputFilter.Config.createFilter("maxdepth=100;com.tortelix.**;java.**;javax.**;!*");

    /**
     * Used by callbacks() whenever no handler is set, so answers that arrive before
     * setResponseHandler, or after it is given null, do not fail on null.
     */
    private static final ManagerCallbacks2 NO_CALLBACKS = new ManagerCallbackBase();

    private final ServerAddress address;
    /**
     * Set for the copyright client (MODE_TWO); the manager is told so at login.
     */
    private final boolean copyrightApp;
    /**
     * Shared through getInstance, which is why ownRequests keeps the ids that belong to this
     * connection; dispatch and connectionEnded look only at those ids.
     */
    private final RequestManager requests = RequestManager.getInstance();
    /**
     * Ids of this connection's requests that still wait for their last answer.
     */
    private final Set<Integer> ownRequests = ConcurrentHashMap.newKeySet();

    /**
     * Volatile because the reader thread reads and writes these while callers of login, send or
     * setResponseHandler use them on other threads.
     */
    private volatile ManagerCallbacks2 responseHandler;
    private volatile UserStatus userStatus;
    private volatile LoginRequest loginRequest;

    /**
     * Guarded by this object's lock. Both are null when not connected, and send treats a null
     * stream as no connection.
     */
    private Socket socket;
    private ObjectOutputStream out;
    /**
     * Set by close(); a closed connection is not opened again.
     */
    private volatile boolean closed;
    /**
     * Why the connection ended when the manager closed it or it broke.
     */
    private volatile String lostReason;

    public ManagerConnectionImpl(ServerAddress address) {
        this(address, false);
    }

    public ManagerConnectionImpl(ServerAddress address, boolean copyrightApp) {
        this.address = address;
        this.copyrightApp = copyrightApp;
    }

    public synchronized void connect() throws DatastoreException {
        // A closed connection throws and an open one returns at once, so calling connect again
        // while connected does nothing; only after these checks is the address examined.
        if (closed) {
            throw new DatastoreException("The connection to the manager has been closed.");
        }
        if (socket != null) {
            return;
        }
        if (address == null || address.getHost() == null || address.getHost().trim().length() == 0) {
            throw new DatastoreException("No manager address given.");
        }
        // The socket stays local until both streams exist, so any failure leaves the connection
        // unchanged and connect can be tried again.
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(address.getHost().trim(), address.getPort()), CONNECT_TIMEOUT);
            // No delay sends each small message at once; keep-alive lets a silent dead link be
            // noticed.
            s.setTcpNoDelay(true);
            s.setKeepAlive(true);
            // The output stream writes its header when constructed, and flush pushes it out before
            // the input stream is built. ObjectInputStream's constructor blocks until the peer's
            // header arrives, so if both sides waited first, neither would ever send.
            ObjectOutputStream output = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
            output.flush();
            // the manager answers with its stream header at once
            s.setSoTimeout(CONNECT_TIMEOUT);
            // Built under the connect timeout, so a server that never sends its header makes
            // connect fail with an IOException instead of hanging.
            ObjectInputStream input = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
            // Set before any object is read, so every readObject in readReplies is filtered; a
            // rejected class ends the connection through an IOException.
            input.setObjectInputFilter(CLASS_FILTER);
            // Zero means no timeout: the reader waits for answers for as long as the link lasts.
            s.setSoTimeout(0);
            socket = s;
            out = output;
            // Clears the reason a previous link ended, so send stops reporting it.
            lostReason = null;
            // The reader is given this socket so connectionEnded can tell whether it is still the
            // current one. It cannot run connectionEnded before connect returns, because both need
            // the object's lock.
            startReader(s, input);
            logger.info("Connected to the manager at " + address);
        } catch (IOException e) {
            // Closing the socket also closes any stream already opened on it; the failure is then
            // rethrown with its cause.
            try {
                s.close();
            } catch (IOException ignore) {
            }
            throw new DatastoreException("Could not connect to the manager at " + address + ": " + e.getMessage(), e);
        }
    }

    /**
     * A daemon thread, so an open connection does not keep the JVM running; its name carries the
     * address.
     */
    private void startReader(final Socket s, final ObjectInputStream input) {
        Thread reader = new Thread(new Runnable() {
            public void run() {
                readReplies(s, input);
            }
        }, "Manager connection " + address);
        reader.setDaemon(true);
        reader.start();
    }

    private void readReplies(Socket s, ObjectInputStream input) {
        // The EOF path keeps this default reason, since the manager ended the stream itself.
        String reason = "The manager closed the connection.";
        try {
            while (true) {
                // Blocks until the next object arrives; the loop only ends through an exception.
                Object o = input.readObject();
                if (o instanceof ManagerMessage) {
                    dispatch((ManagerMessage) o);
                } else {
                    // Other objects are logged and skipped, and reading goes on.
                    logger.warn("Ignoring an object that is not a manager message: " + o);
                }
            }
        } catch (java.io.EOFException e) {
            // the manager closed the connection
        } catch (IOException e) {
            // This path, or the EOF one, is also taken when close() closes the socket under the
            // reader; connectionEnded then ignores it because socket is no longer s.
            reason = "The connection to the manager was lost: " + e.getMessage();
        } catch (ClassNotFoundException e) {
            reason = "The manager sent an unknown class: " + e.getMessage();
        }
        connectionEnded(s, reason);
    }

    private void connectionEnded(Socket s, String reason) {
        synchronized (this) {
            // A socket other than s means close() has already taken it and forgotten the waiting
            // requests, so nothing is left to do.
            if (socket != s) {
                return;
            }
            socket = null;
            out = null;
            try {
                s.close();
            } catch (IOException ignore) {
            }
            // The reason is kept only for an unexpected end; send then reports it to later callers
            // instead of the generic text.
            if (!closed) {
                lostReason = reason;
                logger.warn(reason);
            }
        }
        // the requests still waiting get no answer now
        for (Integer id : new ArrayList<Integer>(ownRequests)) {
            // forget removes the id from ownRequests and takes the pending request out of the
            // RequestManager; a null result means it was already taken.
            PendingRequest pending = forget(id.intValue());
            // After close() no failure is reported; the requests are only dropped.
            if (pending != null && !closed) {
                // The failure copies the request's own message, so handlers built by answer() see
                // ERROR_OCCURRED and report the reason through onError with code -1.
                ManagerMessage failure = new ManagerMessage(pending.getMessage());
                failure.setReply(E_MANAGER_REPLIES.ERROR_OCCURRED, reason);
                failure.setErrorCode(-1);
                handle(pending, failure);
            }
        }
    }

    public void close() {
        Socket s;
        synchronized (this) {
            // closed is set under the lock, so connect and send refuse from now on; the socket
            // itself is closed outside the lock.
            closed = true;
            s = socket;
            socket = null;
            out = null;
        }
        // Waiting requests are forgotten without calling their handlers, unlike when a connection
        // is lost.
        for (Integer id : new ArrayList<Integer>(ownRequests)) {
            forget(id.intValue());
        }
        if (s != null) {
            // Closing the socket ends the reader's blocked readObject with an exception, which
            // stops the thread.
            try {
                s.close();
            } catch (IOException e) {
                logger.debug("Closing the manager connection", e);
            }
            logger.info("Disconnected from the manager at " + address);
        }
    }

    /**
     * The handler may be set or replaced at any time; each answer uses whichever handler is set
     * when it arrives.
     */
    public void setResponseHandler(ManagerCallbacks2 handler) {
        this.responseHandler = handler;
    }

    public ManagerCallbacks2 getResponseHandler() {
        return responseHandler;
    }

    private ManagerCallbacks2 callbacks() {
        // Reads the volatile field once, so a handler cleared between the check and its use cannot
        // give null.
        ManagerCallbacks2 handler = responseHandler;
        return handler != null ? handler : NO_CALLBACKS;
    }

    /**
     * Numbers the request, keeps its handler and writes the message.
     */
    private void send(ManagerMessage message, Request request, ResponseHandler handler) throws DatastoreException {
        ObjectOutputStream stream;
        synchronized (this) {
            // The lock is held only to read the state. Writing happens outside it, under the
            // stream's own lock, so a slow write does not block connect or close.
            if (closed) {
                throw new DatastoreException("The connection to the manager has been closed.");
            }
            if (out == null) {
                throw new DatastoreException(lostReason != null ? lostReason : "Not connected to the manager.");
            }
            stream = out;
        }
        // Registered before writing, so an answer that arrives before writeObject returns already
        // finds its handler; the request id is read only after addRequest has numbered the
        // message.
        requests.addRequest(message, request, handler);
        int id = message.getRequestId();
        ownRequests.add(id);
        try {
            // Locking the stream keeps messages sent from different threads at the same time from
            // interleaving on the wire.
            synchronized (stream) {
                stream.writeObject(message);
                // later messages must not refer back to objects written before
                stream.reset();
                // Flush pushes the message through the BufferedOutputStream; without it the
                // request could stay in the buffer.
                stream.flush();
            }
            requests.messageSent(message);
        } catch (IOException e) {
            // On a failed write the request is forgotten, so no handler waits for an answer that
            // will not come.
            forget(id);
            throw new DatastoreException("Could not send to the manager: " + e.getMessage(), e);
        }
    }

    /**
     * Wraps the payload in a new message under the command and passes it to the main send.
     */
    private void send(E_VIEWER_COMMANDS command, Object payload, Request request, ResponseHandler handler)
            throws DatastoreException {
        ManagerMessage message = new ManagerMessage();
        message.addRequest(command, payload);
        send(message, request, handler);
    }

    /**
     * Hands an answer to the handler of its request; answers to no request of this connection go
     * to handleUnsolicited.
     */
    private void dispatch(ManagerMessage reply) {
        // Every answer is reported to the RequestManager, including ones no request of this
        // connection waits for.
        requests.messageReceived(reply);
        int id = reply.getRequestId();
        PendingRequest pending = null;
        // A negative id, or an id belonging to another connection, is never looked up here and
        // goes to handleUnsolicited.
        if (id >= 0 && ownRequests.contains(id)) {
            boolean more = reply.moreMessages();
            // While more answers are to come, the request stays registered; the last answer
            // removes it from ownRequests. For example, a seed batch of three answers, the first
            // two with moreMessages set, runs the handler three times and onRequestCompleted once.
            pending = requests.getRequest(id, more);
            if (!more) {
                ownRequests.remove(id);
            }
        }
        // pending is also null when the RequestManager gives nothing back for the id.
        if (pending == null) {
            handleUnsolicited(reply);
            return;
        }
        handle(pending, reply);
        if (!reply.moreMessages()) {
            callbacks().onRequestCompleted();
        }
    }

    private void handle(PendingRequest pending, ManagerMessage reply) {
        // A RuntimeException from a handler is logged so that it cannot end the reader thread and,
        // with it, the connection.
        try {
            pending.getHandler().handleResponse(pending.getRequest(), reply.getReply(), reply.getResponse(),
                    reply.getErrorMessage(), reply);
        } catch (RuntimeException e) {
            logger.error("Error handling the manager's answer " + reply.getReply(), e);
        }
    }

    private void handleUnsolicited(ManagerMessage reply) {
        E_MANAGER_REPLIES action = reply.getReply();
        if (action == null) {
            logger.warn("Ignoring a manager message without a reply: " + reply);
            return;
        }
        switch (action) {
            // Keywords, alerts and user status may arrive without a waiting request and go
            // straight to the callbacks.
            case KEYWORDS_REPLY:
                callbacks().onKeywordConfiguration((KeywordConfiguration) reply.getProperty(ManagerMessage.PROP_KEYWORDS));
                break;
            case MARKETING_MESSAGE_ONBOARD:
                ClientAlert alert = (ClientAlert) reply.getProperty(ManagerMessage.PROP_MKT_MSG);
                if (alert != null) {
                    callbacks().onClientAlert(alert);
                }
                break;
            case USER_LOOKUP_REPLY:
                if (reply.getUserStatus() != null) {
                    // Stored like a refreshed status, so later submissions use it to fill in the
                    // submitter.
                    userStatus = reply.getUserStatus();
                    callbacks().onUserStatus(reply.getUserStatus());
                }
                break;
            case ERROR_OCCURRED:
            case NOT_LOGGED_IN:
                E_VIEWER_COMMANDS command = reply.getCommand();
                // The command's ordinal, or -1 when there is none, tells onError which request
                // failed.
                callbacks().onError(command != null ? command.ordinal() : -1, reply.getErrorCode(),
                        errorText(action, reply.getErrorMessage()));
                break;
            default:
                logger.debug("Ignoring an answer to no waiting request: " + action);
        }
    }

    private static String errorText(E_MANAGER_REPLIES action, String message) {
        // The manager's own message wins. Otherwise NOT_LOGGED_IN gets a fixed text and other
        // kinds name the reply, e.g. "The manager could not carry out the request
        // (ERROR_OCCURRED)."
        if (message != null) {
            return message;
        }
        if (action == E_MANAGER_REPLIES.NOT_LOGGED_IN) {
            return "Not logged in to the manager.";
        }
        return "The manager could not carry out the request (" + action + ").";
    }

    /**
     * The handling of one kind of answer.
     */
    private interface Answer {
        /**
         * Called on the reader thread for every non-error answer, including each of several
         * answers to one request.
         */
        void handle(E_MANAGER_REPLIES action, ManagerMessage reply);
    }

    /**
     * A handler that reports error answers through onError and gives the others to answer.
     */
    private ResponseHandler answer(final E_VIEWER_COMMANDS command, final Answer answer) {
        return new ResponseHandler() {
            public boolean handleResponse(Request requestObj, E_MANAGER_REPLIES managerAction, Object response,
                                          String actionDetails, ManagerMessage message) {
                // A null reply kind counts as an error, and so does LOGIN_FAILED.
                if (managerAction == null || managerAction == E_MANAGER_REPLIES.ERROR_OCCURRED
                        || managerAction == E_MANAGER_REPLIES.NOT_LOGGED_IN
                        || managerAction == E_MANAGER_REPLIES.LOGIN_FAILED) {
                    callbacks().onError(command.ordinal(), message.getErrorCode(),
                            errorText(managerAction, actionDetails));
                } else {
                    answer.handle(managerAction, message);
                }
                // Always true; dispatch and handle do not read the result.
                return true;
            }
        };
    }

    public boolean login(final LoginRequest request) throws DatastoreException {
        // A null or invalid request returns false without anything being sent.
        if (request == null || !request.isValid()) {
            return false;
        }
        // Completed on the reader thread by the handler below and awaited here.
        final CompletableFuture<Boolean> accepted = new CompletableFuture<Boolean>();
        ManagerMessage message = new ManagerMessage();
        message.addRequest(E_VIEWER_COMMANDS.LOGIN, request);
        if (copyrightApp) {
            message.setProperty(ManagerMessage.PROP_IS_COPYRIGHT_APP, Boolean.TRUE);
        }
        send(message, request, new ResponseHandler() {
            public boolean handleResponse(Request requestObj, E_MANAGER_REPLIES managerAction, Object response,
                                          String actionDetails, ManagerMessage reply) {
                UserStatus status = reply.getUserStatus();
                if (managerAction == E_MANAGER_REPLIES.LOGIN_ACCEPTED && status != null) {
                    userStatus = status;
                    loginRequest = request;
                    // the status is handed over before login returns
                    callbacks().onLogin(status);
                    // LOGIN_ACCEPTED without a status is not a success: it falls through to the
                    // last branch, which makes login throw.
                    accepted.complete(Boolean.TRUE);
                } else if (managerAction == E_MANAGER_REPLIES.LOGIN_FAILED) {
                    accepted.complete(Boolean.FALSE);
                } else {
                    // Any other answer, including the error answers and a null kind, becomes a
                    // DatastoreException thrown by login.
                    accepted.completeExceptionally(new DatastoreException(errorText(managerAction, actionDetails)));
                }
                return true;
            }
        });
        boolean result;
        try {
            result = accepted.get(LOGIN_TIMEOUT, TimeUnit.MILLISECONDS).booleanValue();
        } catch (TimeoutException e) {
            // After a timeout the id is forgotten, so a late acceptance reaches handleUnsolicited,
            // which only logs it; onLogin is never called for it.
            int id = message.getRequestId();
            forget(id);
            throw new DatastoreException("The manager at " + address + " did not answer the login.");
        } catch (ExecutionException e) {
            // The handler's DatastoreException is rethrown as it is; any other cause is wrapped
            // using its text.
            if (e.getCause() instanceof DatastoreException) {
                throw (DatastoreException) e.getCause();
            }
            throw new DatastoreException(String.valueOf(e.getCause()));
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
            throw new DatastoreException("Login interrupted.");
        }
        // A true result always comes with userStatus set by the handler. Keywords are requested
        // only when that status is not expired, and a failed keyword request does not change the
        // login result.
        if (result && !userStatus.isExpired()) {
            requestKeywords();
        }
        return result;
    }

    public void refreshStatus() throws DatastoreException {
        // Needs a successful login: the stored login request is sent again as the payload of the
        // lookup.
        if (loginRequest == null) {
            throw new DatastoreException("Not logged in to the manager.");
        }
        send(E_VIEWER_COMMANDS.LOOKUP_USER, loginRequest, new Request(E_VIEWER_COMMANDS.LOOKUP_USER),
                answer(E_VIEWER_COMMANDS.LOOKUP_USER, new Answer() {
                    public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                        if (reply.getUserStatus() != null) {
                            userStatus = reply.getUserStatus();
                            callbacks().onUserStatus(reply.getUserStatus());
                        }
                    }
                }));
    }

    /**
     * The bad-word list used to mark images found on pages as caution (onKeywordConfiguration).
     */
    private void requestKeywords() {
        try {
            // Errors are logged, not thrown, so login still returns its own result.
            send(E_VIEWER_COMMANDS.KEYWORDS, null, new Request(E_VIEWER_COMMANDS.KEYWORDS),
                    answer(E_VIEWER_COMMANDS.KEYWORDS, new Answer() {
                        public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                            KeywordConfiguration keywords =
                                    (KeywordConfiguration) reply.getProperty(ManagerMessage.PROP_KEYWORDS);
                            if (keywords != null) {
                                callbacks().onKeywordConfiguration(keywords);
                            }
                        }
                    }));
        } catch (DatastoreException e) {
            logger.error("Could not ask the manager for the keywords.", e);
        }
    }

    public void sendMatchingSignature(Signature signature, String fileType) throws DatastoreException {
        ManagerMessage message = new ManagerMessage();
        message.addRequest(E_VIEWER_COMMANDS.LOOKUP_IMAGE, signature);
        // The file type travels under PROP_SIGNATURE_URL; a null file type sends nothing there.
        if (fileType != null) {
            message.setProperty(ManagerMessage.PROP_SIGNATURE_URL, fileType);
        }
        send(message, signature, answer(E_VIEWER_COMMANDS.LOOKUP_IMAGE, new Answer() {
            public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                MatchingSignature match = reply.getMatchingSignature();
                // An answer without a match is reported through onError with code -1, and no match
                // callback follows.
                if (match == null) {
                    callbacks().onError(E_VIEWER_COMMANDS.LOOKUP_IMAGE.ordinal(), -1,
                            "The manager sent no lookup result.");
                    return;
                }
                // Marks the match as queried before the callback sees it.
                match.recordQueried(true);
                callbacks().onMatchingSignature(match);
            }
        }));
    }

    public void updateExtendedInfo(final ScanResult result) throws DatastoreException {
        final MatchingSignature local = result.getSignatureMatch();
        Signature signature = local.getSignature();
        // The signature is both the payload and the request the handler is given.
        send(E_VIEWER_COMMANDS.IMAGE_INFO, signature, signature,
                answer(E_VIEWER_COMMANDS.IMAGE_INFO, new Answer() {
                    public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                        MatchingSignature info = reply.getMatchingSignature();
                        // The result's own match is changed in place; it is marked queried and
                        // onExtendedInfo is called even when the manager sent no info.
                        if (info != null) {
                            takeInfo(local, info);
                        }
                        local.recordQueried(true);
                        callbacks().onExtendedInfo(result);
                    }
                }));
    }

    /**
     * Puts what the manager holds for an image into the result's own match; submissions kept only
     * locally (submission id -1) stay.
     */
    private static void takeInfo(MatchingSignature local, MatchingSignature info) {
        // The manager's id is taken only when Signature.invalidId does not reject it and the local
        // match has a signature.
        if (info.getSignature() != null && !Signature.invalidId(info.getSignature().getId())
                && local.getSignature() != null) {
            local.getSignature().setId(info.getSignature().getId());
        }
        ArrayList<SubmissionRecord> records = new ArrayList<SubmissionRecord>();
        // The list is copied under its own lock, so no other thread holding that lock changes it
        // while it is read.
        synchronized (local.getSubmissionRecords()) {
            for (SubmissionRecord record : local.getSubmissionRecords()) {
                if (record.getSubmissionId() == -1L) {
                    records.add(record);
                }
            }
        }
        // For example, local records A (id -1) and B (id 17) with manager records B' (17) and C
        // (20) give A, B', C. Notes and keyholes are replaced by copies of the manager's.
        records.addAll(info.getSubmissionRecords());
        local.setSubmissionRecords(records);
        local.setNotes(new ArrayList<ImageNote>(info.getNotes()));
        local.setKeyholes(new ArrayList<KeyholeContainerData>(info.getKeyholes()));
        local.isMatched(info.isMatched());
        // A null domain from the manager keeps the local one.
        if (info.getDomain() != null) {
            local.setDomain(info.getDomain());
        }
    }

    /**
     * The result may be null for a bare record; the record is then only sent.
     */
    public void submitImage(final SubmissionRecord record, final ScanResult result) throws DatastoreException {
        // The status at send time is used to fill in the submitter later, even if it changes
        // before the answer arrives.
        final UserStatus user = userStatus;
        send(E_VIEWER_COMMANDS.SUBMIT_IMAGE, record, record, answer(E_VIEWER_COMMANDS.SUBMIT_IMAGE, new Answer() {
            public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                SubmissionResponse response = reply.getSubmissionResponse();
                if (response == null) {
                    callbacks().onError(E_VIEWER_COMMANDS.SUBMIT_IMAGE.ordinal(), -1,
                            "The manager sent no submission result.");
                    return;
                }
                // The manager's answer gives the submission id and the image id; the image id also
                // becomes the signature's id.
                record.setSubmissionId(response.getSubmissionId());
                if (record.getSignature() != null) {
                    record.getSignature().setId(response.getImageId());
                }
                // The date and submitter are filled in only when missing.
                if (record.getSubmittedDate() == null) {
                    record.setSubmittedDate(new Date());
                }
                if (record.getSubmitter() == null && user != null) {
                    record.setSubmitter(new Submitter(user));
                }
                if (result != null) {
                    takeSubmission(result, record, response.getImageId());
                }
                callbacks().onImageSubmitted(record, result);
            }
        }));
    }

    /**
     * Puts the submitted record into the result; a new category for an earlier submission
     * replaces it.
     */
    private static void takeSubmission(ScanResult result, SubmissionRecord record, long imageId) {
        SubmissionRecord earlier = null;
        synchronized (result.getSubmissionRecords()) {
            for (SubmissionRecord r : result.getSubmissionRecords()) {
                // The record's submission id was set by the handler just before, so another record
                // object with that id is the earlier submission and is replaced.
                if (r != record && r.getSubmissionId() == record.getSubmissionId()) {
                    earlier = r;
                    break;
                }
            }
        }
        if (earlier != null) {
            result.removeSubmissionRecord(earlier);
        }
        // An unknown-kind record is removed, then the record is added unless it is already there;
        // the image id is set and the match is marked as matched.
        result.removeUnknownSubmissionRecord();
        if (!result.getSubmissionRecords().contains(record)) {
            result.addSubmission(record);
        }
        result.setImageId(imageId);
        result.getSignatureMatch().isMatched(true);
    }

    public void deleteSubmission(final SubmissionRecord record) throws DatastoreException {
        send(E_VIEWER_COMMANDS.DELETE_IMAGE, record, record, answer(E_VIEWER_COMMANDS.DELETE_IMAGE, new Answer() {
            public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                callbacks().onImageDeleted(record);
                callbacks().onImagesDeleted();
            }
        }));
    }

    /**
     * Sets the submitter and its id from the logged-in status only when the container has none;
     * before login nothing is filled in.
     */
    private void fillSubmitter(KeyholeContainerData keyholes) {
        UserStatus user = userStatus;
        if (keyholes.getSubmitter() == null && user != null) {
            keyholes.setSubmitterId(user.getId());
            keyholes.setSubmitter(new Submitter(user));
        }
    }

    public void submitKeyholes(final KeyholeContainerData keyholes, final ScanResult result) throws DatastoreException {
        fillSubmitter(keyholes);
        send(E_VIEWER_COMMANDS.SUBMIT_KEYHOLE_CONTAINER, keyholes, keyholes,
                answer(E_VIEWER_COMMANDS.SUBMIT_KEYHOLE_CONTAINER, new Answer() {
                    public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                        Long id = reply.getResultingRecordId();
                        if (id != null) {
                            keyholes.setKeyholeId(id.intValue());
                        }
                        // result must not be null here; the container is added to it whether or
                        // not an id came back.
                        result.addKeyholeContainer(keyholes);
                        callbacks().onKeyholesSubmitted(new KeyholeContainer(keyholes));
                    }
                }));
    }

    public void updateKeyholes(final KeyholeContainerData keyholes, final ScanResult result) throws DatastoreException {
        fillSubmitter(keyholes);
        send(E_VIEWER_COMMANDS.UPDATE_KEYHOLE_CONTAINER, keyholes, keyholes,
                answer(E_VIEWER_COMMANDS.UPDATE_KEYHOLE_CONTAINER, new Answer() {
                    public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                        // Deleting and then adding puts the updated container in the result in
                        // place of the old one.
                        result.deleteKeyholeContainer(keyholes);
                        result.addKeyholeContainer(keyholes);
                        callbacks().onKeyholesUpdated(new KeyholeContainer(keyholes));
                    }
                }));
    }

    public void deleteKeyholes(final KeyholeContainerData keyholes, final ScanResult result) throws DatastoreException {
        send(E_VIEWER_COMMANDS.DELETE_KEYHOLE_CONTAINER, keyholes, keyholes,
                answer(E_VIEWER_COMMANDS.DELETE_KEYHOLE_CONTAINER, new Answer() {
                    public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                        result.deleteKeyholeContainer(keyholes);
                        KeyholeContainer removed = new KeyholeContainer(keyholes);
                        // The copy is marked by doDeleteKeyhole before it goes to
                        // onKeyholesUpdated, the same callback an update uses.
                        removed.doDeleteKeyhole();
                        callbacks().onKeyholesUpdated(removed);
                    }
                }));
    }

    /**
     * Same rule as for keyholes: the user id and submitter are set only when the note has no
     * submitter.
     */
    private void fillSubmitter(ImageNote note) {
        UserStatus user = userStatus;
        if (note.getSubmitter() == null && user != null) {
            note.setUserId(user.getId());
            note.setSubmitter(new Submitter(user));
        }
    }

    public void submitNote(final ImageNote note, final ScanResult result) throws DatastoreException {
        fillSubmitter(note);
        send(E_VIEWER_COMMANDS.SUBMIT_NOTE, note, note, answer(E_VIEWER_COMMANDS.SUBMIT_NOTE, new Answer() {
            public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                Long id = reply.getResultingRecordId();
                // A record id in the answer becomes the note's id before the note is added to the
                // result.
                if (id != null) {
                    note.setId(id.longValue());
                }
                result.addNote(note);
                callbacks().onNoteCreated(note);
            }
        }));
    }

    public void updateNote(final ImageNote note, final ScanResult result) throws DatastoreException {
        fillSubmitter(note);
        send(E_VIEWER_COMMANDS.UPDATE_NOTE, note, note, answer(E_VIEWER_COMMANDS.UPDATE_NOTE, new Answer() {
            public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                // Removed and added again, so the result holds the note in its new state.
                result.deleteNote(note);
                result.addNote(note);
                callbacks().onNoteChanged(note);
            }
        }));
    }

    public void deleteNote(final ImageNote note, final ScanResult result) throws DatastoreException {
        send(E_VIEWER_COMMANDS.DELETE_NOTE, note, note, answer(E_VIEWER_COMMANDS.DELETE_NOTE, new Answer() {
            public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                result.deleteNote(note);
                callbacks().onNoteRemoved(note);
            }
        }));
    }

    public void addCacheDescription(CacheDescriptionRecord record) throws DatastoreException {
        ManagerMessage message = new ManagerMessage();
        message.addRequest(E_VIEWER_COMMANDS.UPDATE_CACHE, null);
        // The record's two highest ids go out as properties; the answer's CacheUpdate, if there is
        // one, goes to onCacheUpdate.
        message.setProperty(ManagerMessage.PROP_CACHE_LEVEL, Long.valueOf(record.getHighestSafeId()));
        message.setProperty(ManagerMessage.PROP_HIGHEST_CP_ID, Long.valueOf(record.getHighestChildPornId()));
        send(message, new Request(E_VIEWER_COMMANDS.UPDATE_CACHE), answer(E_VIEWER_COMMANDS.UPDATE_CACHE, new Answer() {
            public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                CacheUpdate update = (CacheUpdate) reply.getProperty(ManagerMessage.PROP_CACHE_UPDATE);
                if (update != null) {
                    callbacks().onCacheUpdate(update);
                }
            }
        }));
    }

    public void requestNextSeed(boolean unqualified, boolean certifiedOnly) throws DatastoreException {
        ManagerMessage message = new ManagerMessage();
        message.addRequest(E_VIEWER_COMMANDS.GET_NEXT_SEEDS, null);
        message.setProperty(ManagerMessage.PROP_UNQUALIFIED_FLAG, Boolean.valueOf(unqualified));
        message.setProperty(ManagerMessage.PROP_ONLY_CERTIFIED_FLAG, Boolean.valueOf(certifiedOnly));
        // The username is sent only after a login.
        if (loginRequest != null) {
            message.setProperty(ManagerMessage.PROP_WHO_REQUEST_SEED, loginRequest.getUsername());
        }
        send(message, new Request(E_VIEWER_COMMANDS.GET_NEXT_SEEDS),
                answer(E_VIEWER_COMMANDS.GET_NEXT_SEEDS, new Answer() {
                    public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                        Object seed = reply.getProperty(ManagerMessage.PROP_UNCERTIFIED_SEED);
                        // NEXT_SEED_ONBOARD with a CrawlSeed is wrapped without domain or
                        // requester; an answer that already holds a SeedLookupResponse is passed
                        // on as it is.
                        if (action == E_MANAGER_REPLIES.NEXT_SEED_ONBOARD && seed instanceof CrawlSeed) {
                            callbacks().onSeedLookup(new SeedLookupResponse((CrawlSeed) seed, null, null));
                        } else if (seed instanceof SeedLookupResponse) {
                            callbacks().onSeedLookup((SeedLookupResponse) seed);
                        }
                        // For example, two answers each holding a seed, the first with
                        // moreMessages set, call onSeedLookup with seed one, then seed two, then
                        // an empty response.
                        if (!reply.moreMessages()) {
                            // a found answer without a seed ends the batch
                            callbacks().onSeedLookup(new SeedLookupResponse(null, null, null));
                        }
                    }
                }));
    }

    public void lookupSeed(SeedLookupParameters parameters) throws DatastoreException {
        // Domain and requester are kept for the responses built when the answer carries only a
        // seed or nothing.
        final String domain = parameters.getDomain();
        final String requester = parameters.getRequester();
        ManagerMessage message = new ManagerMessage();
        message.addRequest(E_VIEWER_COMMANDS.LOOKUP_SEED, null);
        message.setProperty(ManagerMessage.PROP_SEED_URL, domain);
        message.setProperty(ManagerMessage.PROP_STRICT_SEED_LOOKUP, Boolean.valueOf(parameters.strictDesired()));
        message.setProperty(ManagerMessage.PROP_WHO_REQUEST_SEED, requester);
        send(message, new Request(E_VIEWER_COMMANDS.LOOKUP_SEED), answer(E_VIEWER_COMMANDS.LOOKUP_SEED, new Answer() {
            public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                Object found = reply.getProperty(ManagerMessage.PROP_UNCERTIFIED_SEED);
                SeedLookupResponse response;
                // Three cases: a full response is passed on as sent; a bare seed is wrapped with
                // domain and requester unless the reply is SEED_NOT_FOUND; anything else becomes
                // an empty response marked not found.
                if (found instanceof SeedLookupResponse) {
                    response = (SeedLookupResponse) found;
                } else if (found instanceof CrawlSeed && action != E_MANAGER_REPLIES.SEED_NOT_FOUND) {
                    response = new SeedLookupResponse((CrawlSeed) found, domain, requester);
                } else {
                    response = new SeedLookupResponse(null, domain, requester);
                    response.wasFound(false);
                }
                callbacks().onSeedLookup(response);
                // The empty closing response follows only a found seed on the last answer;
                // not-found answers get no second call.
                if (response.wasFound() && response.getCrawlSeed() != null && !reply.moreMessages()) {
                    // as for the next seeds: a found answer without a seed ends the batch
                    callbacks().onSeedLookup(new SeedLookupResponse(null, domain, requester));
                }
            }
        }));
    }

    public void categorizeSeed(SeedCategorizationRequest request) throws DatastoreException {
        ManagerMessage message = new ManagerMessage();
        message.addRequest(E_VIEWER_COMMANDS.CATEGORIZE_SEED, null);
        message.setProperty(ManagerMessage.PROP_SEED_CATEGORIZATON, request);
        // The request goes out as a property, not as the command's payload, with its
        // clear-on-return choice as a separate flag; it is also the request handed to the handler.
        message.setProperty(ManagerMessage.PROP_CLEAR_SEEDS_ON_RETURN, Boolean.valueOf(request.shouldClearOnReturn()));
        send(message, request, answer(E_VIEWER_COMMANDS.CATEGORIZE_SEED, new Answer() {
            public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                Object response = reply.getProperty(ManagerMessage.PROP_CATEGORIZATION_RESPONSE);
                // Answers without a SeedCategorizationResponse give no callback.
                if (response instanceof SeedCategorizationResponse) {
                    callbacks().onSeedCategorized((SeedCategorizationResponse) response);
                }
            }
        }));
    }

    public void requestMimeTypes() throws DatastoreException {
        send(E_VIEWER_COMMANDS.MIME_TYPES, null, new Request(E_VIEWER_COMMANDS.MIME_TYPES),
                answer(E_VIEWER_COMMANDS.MIME_TYPES, new Answer() {
                    public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                        MimeTypes types = (MimeTypes) reply.getProperty(ManagerMessage.PROP_MIMES);
                        // A missing list becomes an empty MimeTypes, so onMimeTypes never receives
                        // null.
                        callbacks().onMimeTypes(types != null ? types : new MimeTypes());
                    }
                }));
    }

    public void requestMarketingMessage(ClientAlert lastAlert) throws DatastoreException {
        int type = 0;
        // The type stays 0 when there is no last alert or it is of neither kind.
        if (lastAlert instanceof NCMCClientAlert) {
            type = ClientAlert.NCMC_ALERT_TYPE;
        } else if (lastAlert instanceof MarketingMessageClientAlert) {
            type = ClientAlert.MKT_ALERT_TYPE;
        }
        ManagerMessage message = new ManagerMessage();
        message.addRequest(E_VIEWER_COMMANDS.GET_MARKETING_MESSAGE, null);
        // The id is -1 when there is no last alert.
        message.setProperty(ManagerMessage.PROP_MKT_MSG_ID, Integer.valueOf(lastAlert != null ? lastAlert.getId() : -1));
        message.setProperty(ManagerMessage.PROP_MKT_MSG_TYPE, Integer.valueOf(type));
        send(message, new Request(E_VIEWER_COMMANDS.GET_MARKETING_MESSAGE),
                answer(E_VIEWER_COMMANDS.GET_MARKETING_MESSAGE, new Answer() {
                    public void handle(E_MANAGER_REPLIES action, ManagerMessage reply) {
                        ClientAlert alert = (ClientAlert) reply.getProperty(ManagerMessage.PROP_MKT_MSG);
                        if (alert != null) {
                            callbacks().onClientAlert(alert);
                        }
                    }
                }));
    }

    /**
     * Drops a request of this connection that will get no answer; returns it, or null.
     */
    private PendingRequest forget(int id) {
        // Removes the id from ownRequests, then asks the RequestManager for it as if its last
        // answer had come, which drops it there; the pending request, or null, is returned.
        ownRequests.remove(id);
        return requests.getRequest(id, false);
    }
}
