/*
 * Stand-in for the manager server the viewer logs in to, which cannot be had: a local server on 127.0.0.1 (see the class comment).
 */
package com.tortelix.standin;

import com.tortelix.common.MimeTypes;
import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.ManagerMessage.E_MANAGER_REPLIES;
import com.tortelix.protocol.ManagerMessage.E_VIEWER_COMMANDS;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.SeedCategorizationRequest;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.ClientAlert;
import com.tortelix.protocol.responses.CrawlSeed;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.SeedCategorizationResponse;
import com.tortelix.protocol.responses.SeedLookupResponse;
import com.tortelix.protocol.responses.UserStatus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * STAND-IN for the manager server the viewer logs in to (the real one is not available). A small
 * local program: it listens on 127.0.0.1, reads the viewer's ManagerMessage requests (Java
 * serialization over TCP, as managerconnection.ManagerConnectionImpl writes them) and answers
 * each command from what it has been sent and from its files (ManagerStore): users and their
 * status from a users file, images with their submissions, notes and keyholes, hash cache updates
 * from the submitted hashes, seeds from a seed list and the categorizations received, mime types,
 * keywords and alerts from their files. Nothing is kept after it stops. The evaluation account is
 * refused. Every request received is printed on standard output.
 *
 * Start (see README): java -cp CLASSPATH com.tortelix.standin.ManagerServer [-p PORT] -u USERS_FILE
 * [-s SEEDS_FILE] [-m MIME_TYPES_FILE] [-k KEYWORDS_FILE] [-a ALERTS_FILE]; the port defaults to
 * 5555. stubs/manager holds example files.
 */
public class ManagerServer {

    public static final int DEFAULT_PORT = 5555;

    private static final ObjectInputFilter CLASS_FILTER =
            ObjectInputFilter.Config.createFilter("maxdepth=100;com.tortelix.**;java.**;javax.**;!*");

    private final ManagerStore store;
    private ServerSocket serverSocket;
    private volatile boolean running;

    public ManagerServer(ManagerStore store) {
        this.store = store;
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        ManagerStore store = new ManagerStore();
        boolean users = false;
        try {
            for (int i = 0; i < args.length; i++) {
                String option = args[i];
                if (i + 1 >= args.length) {
                    usage("missing value of " + option);
                }
                String value = args[++i];
                if (option.equals("-p")) {
                    port = Integer.parseInt(value);
                } else if (option.equals("-u")) {
                    store.loadUsers(new File(value));
                    users = true;
                } else if (option.equals("-s")) {
                    store.loadSeeds(new File(value));
                } else if (option.equals("-m")) {
                    store.loadMimeTypes(new File(value));
                } else if (option.equals("-k")) {
                    store.loadKeywords(new File(value));
                } else if (option.equals("-a")) {
                    store.loadAlerts(new File(value));
                } else {
                    usage("unknown option " + option);
                }
            }
        } catch (NumberFormatException e) {
            usage("bad number: " + e.getMessage());
        }
        if (!users) {
            usage("no users file (-u)");
        }
        ManagerServer server = new ManagerServer(store);
        int bound = server.start(port);
        log("Stand-in manager listening on 127.0.0.1:" + bound);
    }

    private static void usage(String problem) {
        System.err.println("ManagerServer: " + problem);
        System.err.println("usage: ManagerServer [-p PORT] -u USERS_FILE [-s SEEDS_FILE] [-m MIME_TYPES_FILE]"
                + " [-k KEYWORDS_FILE] [-a ALERTS_FILE]");
        System.exit(2);
    }

    private static synchronized void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + line);
    }

    /**
     * Listens on 127.0.0.1 (port 0: any free port) and serves each connection on its own thread.
     *
     * @return the port listened on
     */
    public synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                acceptConnections();
            }
        }, "Stand-in manager");
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            log("closing: " + e.getMessage());
        }
    }

    private void acceptConnections() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread session = new Thread(new Runnable() {
                    public void run() {
                        new Session(socket).run();
                    }
                }, "Stand-in manager session " + socket.getRemoteSocketAddress());
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                if (running) {
                    log("accept failed: " + e.getMessage());
                }
            }
        }
    }

    /**
     * One client connection and its logged-in user.
     */
    private class Session {
        private final Socket socket;
        private ObjectOutputStream out;
        private UserStatus user;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            String peer = String.valueOf(socket.getRemoteSocketAddress());
            log("connection from " + peer);
            try {
                out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                out.flush();
                ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
                in.setObjectInputFilter(CLASS_FILTER);
                while (true) {
                    Object o = in.readObject();
                    if (!(o instanceof ManagerMessage)) {
                        log("ignored a " + (o == null ? "null" : o.getClass().getName()));
                        continue;
                    }
                    if (!handle((ManagerMessage) o)) {
                        break;
                    }
                }
            } catch (EOFException | SocketException e) {
                // the client went away
            } catch (IOException | ClassNotFoundException e) {
                log("connection " + peer + " failed: " + e);
            } finally {
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
                log("connection from " + peer + " closed" + (user != null ? " (" + user.getUsername() + ")" : ""));
            }
        }

        private String who() {
            return user != null ? user.getUsername() : "-";
        }

        /**
         * Writes one answer. The last answer to a request is the request message itself, so that
         * it keeps the request's id and message number; the ones before it are copies of it.
         */
        private void send(ManagerMessage reply) throws IOException {
            reply.setAttribute(ManagerMessage.SENT_TIMESTAMP, new Date());
            synchronized (out) {
                out.writeObject(reply);
                out.reset();
                out.flush();
            }
        }

        private ManagerMessage partial(ManagerMessage request) {
            ManagerMessage reply = new ManagerMessage(request);
            reply.moreMessages(true);
            return reply;
        }

        private void error(ManagerMessage request, String message) throws IOException {
            log("  -> ERROR " + message);
            request.moreMessages(false);
            request.setReply(E_MANAGER_REPLIES.ERROR_OCCURRED, message);
            request.setErrorCode(1);
            send(request);
        }

        /**
         * Answers one request; false ends the session.
         */
        private boolean handle(ManagerMessage request) throws IOException {
            E_VIEWER_COMMANDS command = request.getCommand();
            request.moreMessages(false);
            if (command == null) {
                log(who() + " sent a message without a command");
                error(request, "No command.");
                return true;
            }
            switch (command) {
                case LOGIN:
                    login(request);
                    return true;
                default:
            }
            if (user == null) {
                log("- " + command + " refused: not logged in");
                request.setReply(E_MANAGER_REPLIES.NOT_LOGGED_IN);
                request.setErrorMessage("Not logged in.");
                send(request);
                return true;
            }
            try {
                answer(command, request);
            } catch (ManagerStore.Refusal r) {
                error(request, r.getMessage());
            } catch (RuntimeException e) {
                log("  failed: " + e);
                error(request, "The stand-in manager failed: " + e);
            }
            return true;
        }

        private void login(ManagerMessage request) throws IOException {
            LoginRequest login = request.getLoginRequest(true);
            String name = login != null ? login.getUsername() : null;
            UserStatus status = store.login(login);
            if (status == null) {
                log(name + " LOGIN refused");
                request.setReply(E_MANAGER_REPLIES.LOGIN_FAILED);
            } else {
                log(name + " LOGIN accepted" + (status.isExpired() ? " (expired)" : "") + (status.isAdmin() ? " admin" : "")
                        + (status.isLawEnforcement() ? " lawEnforcement" : "") + (status.isHomeUser() ? " homeUser" : "")
                        + " offlineMax=" + status.getOfflineCountMax()
                        + (request.getProperty(ManagerMessage.PROP_IS_COPYRIGHT_APP) != null ? " copyright client" : ""));
                // an expired user learns his status but is not logged in
                user = status.isExpired() ? null : status;
                request.setReply(E_MANAGER_REPLIES.LOGIN_ACCEPTED);
                request.setUserStatus(status);
            }
            send(request);
        }

        private long longProperty(ManagerMessage request, String name) {
            Object value = request.getProperty(name);
            return value instanceof Number ? ((Number) value).longValue() : 0;
        }

        private boolean flag(ManagerMessage request, String name) {
            return Boolean.TRUE.equals(request.getProperty(name));
        }

        private void answer(E_VIEWER_COMMANDS command, ManagerMessage request) throws IOException, ManagerStore.Refusal {
            String who = who();
            switch (command) {
                case LOOKUP_USER: {
                    log(who + " LOOKUP_USER");
                    UserStatus status = store.lookupUser(user.getUsername());
                    request.getLoginRequest(true);
                    request.setReply(E_MANAGER_REPLIES.USER_LOOKUP_REPLY);
                    request.setUserStatus(status);
                    send(request);
                    break;
                }
                case LOOKUP_IMAGE:
                case IMAGE_INFO: {
                    Signature signature = (Signature) request.getProperty(command == E_VIEWER_COMMANDS.LOOKUP_IMAGE
                            ? ManagerMessage.PROP_LOOKUP_IMAGE : ManagerMessage.PROP_LOAD_IMAGE_DATA);
                    MatchingSignature match = store.lookup(signature);
                    log(who + " " + command + " sha1=" + hex(signature) + " -> image " + match.getSignature().getId()
                            + (match.isMatched() ? ", " + match.getSubmissionRecords().size() + " submission(s)" : ", unknown")
                            + ", " + match.getNotes().size() + " note(s), " + match.getKeyholes().size() + " keyhole set(s)");
                    if (command == E_VIEWER_COMMANDS.LOOKUP_IMAGE) {
                        request.setReply(E_MANAGER_REPLIES.IMAGE_LOOKUP_RESPONSE, match);
                    } else {
                        request.setReply(E_MANAGER_REPLIES.IMAGE_INFO_RESPONSE);
                        request.setMatchingSignature(match);
                    }
                    send(request);
                    break;
                }
                case SUBMIT_IMAGE: {
                    SubmissionRecord record = request.getImageSubmissionRecord(false);
                    request.setReply(E_MANAGER_REPLIES.IMAGE_SUBMISSION_RESPONSE, store.submit(user, record));
                    log(who + " SUBMIT_IMAGE sha1=" + hex(record.getSignature()) + " file=" + record.getSignature().getFilename()
                            + " category=" + record.getCategory().getId() + " -> image " + request.getSubmissionResponse().getImageId()
                            + ", submission " + request.getSubmissionResponse().getSubmissionId());
                    send(request);
                    break;
                }
                case DELETE_IMAGE: {
                    SubmissionRecord record = request.getImageSubmissionRecord(false);
                    store.deleteSubmission(user, record);
                    log(who + " DELETE_IMAGE submission " + record.getSubmissionId());
                    request.setReply(E_MANAGER_REPLIES.ITEM_DELETION_SUCCESSFUL);
                    send(request);
                    break;
                }
                case SUBMIT_KEYHOLE_CONTAINER:
                case UPDATE_KEYHOLE_CONTAINER:
                case DELETE_KEYHOLE_CONTAINER: {
                    KeyholeContainerData keyholes = request.getKeyholeContainer(false);
                    long id = command == E_VIEWER_COMMANDS.SUBMIT_KEYHOLE_CONTAINER ? store.submitKeyholes(user, keyholes)
                            : store.changeKeyholes(user, keyholes, command == E_VIEWER_COMMANDS.DELETE_KEYHOLE_CONTAINER);
                    log(who + " " + command + " image " + keyholes.getImageId() + " keyholes " + id
                            + " (" + keyholes.getKeyholeList().size() + " region(s))");
                    request.setReply(E_MANAGER_REPLIES.KEYHOLE_SUBMISSION_RESPONSE, Long.valueOf(id));
                    send(request);
                    break;
                }
                case SUBMIT_NOTE:
                case UPDATE_NOTE:
                case DELETE_NOTE: {
                    ImageNote note = request.getImageNote(false);
                    long id = command == E_VIEWER_COMMANDS.SUBMIT_NOTE ? store.submitNote(user, note)
                            : store.changeNote(user, note, command == E_VIEWER_COMMANDS.DELETE_NOTE);
                    log(who + " " + command + " image " + note.getImageId() + " note " + id + ": " + note.getNotesText());
                    request.setReply(E_MANAGER_REPLIES.META_SUBMISSION_RESPONSE, Long.valueOf(id));
                    send(request);
                    break;
                }
                case UPDATE_CACHE: {
                    long safe = longProperty(request, ManagerMessage.PROP_CACHE_LEVEL);
                    long child = longProperty(request, ManagerMessage.PROP_HIGHEST_CP_ID);
                    request.setReply(E_MANAGER_REPLIES.CACHE_UPDATE_RESPONSE, store.cacheUpdate(safe, child));
                    log(who + " " + command + " above safe " + safe + ", child " + child);
                    send(request);
                    break;
                }
                case GET_NEXT_SEEDS: {
                    List<CrawlSeed> seeds = store.nextSeeds(flag(request, ManagerMessage.PROP_UNQUALIFIED_FLAG),
                            flag(request, ManagerMessage.PROP_ONLY_CERTIFIED_FLAG));
                    log(who + " GET_NEXT_SEEDS -> " + seeds.size() + " seed(s)");
                    if (seeds.isEmpty()) {
                        request.setReply(E_MANAGER_REPLIES.NO_SEEDS_REMAINING);
                        send(request);
                        break;
                    }
                    for (int i = 0; i < seeds.size(); i++) {
                        boolean last = i == seeds.size() - 1;
                        ManagerMessage reply = last ? request : partial(request);
                        reply.setReply(E_MANAGER_REPLIES.NEXT_SEED_ONBOARD, seeds.get(i));
                        send(reply);
                    }
                    break;
                }
                case LOOKUP_SEED: {
                    String url = request.getPropertyString(ManagerMessage.PROP_SEED_URL);
                    String requester = request.getPropertyString(ManagerMessage.PROP_WHO_REQUEST_SEED);
                    CrawlSeed seed = store.lookupSeed(url, flag(request, ManagerMessage.PROP_STRICT_SEED_LOOKUP));
                    SeedLookupResponse response = new SeedLookupResponse(seed, url, requester);
                    response.wasFound(seed != null);
                    log(who + " LOOKUP_SEED " + url + (seed != null ? " -> " + seed.getDomain() : " -> not found"));
                    request.setReply(seed != null ? E_MANAGER_REPLIES.NEXT_SEED_ONBOARD : E_MANAGER_REPLIES.SEED_NOT_FOUND);
                    request.setProperty(ManagerMessage.PROP_UNCERTIFIED_SEED, response);
                    send(request);
                    break;
                }
                case CATEGORIZE_SEED: {
                    SeedCategorizationRequest categorization =
                            (SeedCategorizationRequest) request.getProperty(ManagerMessage.PROP_SEED_CATEGORIZATON);
                    if (categorization == null) {
                        throw new ManagerStore.Refusal("No seeds sent.");
                    }
                    boolean clear = flag(request, ManagerMessage.PROP_CLEAR_SEEDS_ON_RETURN)
                            || categorization.shouldClearOnReturn();
                    List<SeedCategorizationResponse> responses = store.categorize(user, categorization, clear);
                    for (int i = 0; i < responses.size(); i++) {
                        boolean last = i == responses.size() - 1;
                        log(who + " CATEGORIZE_SEED " + responses.get(i).getMessage());
                        ManagerMessage reply = last ? request : partial(request);
                        reply.setReply(E_MANAGER_REPLIES.SEED_CATEGORIZATION_RESPONSE, responses.get(i));
                        send(reply);
                    }
                    break;
                }
                case MIME_TYPES: {
                    MimeTypes types = store.getMimeTypes();
                    log(who + " MIME_TYPES -> " + types.size() + " allowed type(s)");
                    request.setReply(E_MANAGER_REPLIES.MIME_TYPES_ABOARD, types);
                    send(request);
                    break;
                }
                case KEYWORDS: {
                    log(who + " KEYWORDS -> " + store.getKeywords().getBadWords().size() + " keyword(s)");
                    request.setReply(E_MANAGER_REPLIES.KEYWORDS_REPLY, store.getKeywords());
                    send(request);
                    break;
                }
                case GET_MARKETING_MESSAGE: {
                    Object last = request.getProperty(ManagerMessage.PROP_MKT_MSG_ID);
                    int lastId = last instanceof Number ? ((Number) last).intValue() : -1;
                    ClientAlert alert = store.newerAlert(lastId);
                    log(who + " GET_MARKETING_MESSAGE after " + lastId + " -> " + (alert != null ? "alert " + alert.getId() : "none"));
                    request.setReply(E_MANAGER_REPLIES.MARKETING_MESSAGE_ONBOARD, alert);
                    send(request);
                    break;
                }
                default:
                    throw new ManagerStore.Refusal("Unknown command " + command + ".");
            }
        }

        private String hex(Signature signature) {
            return signature != null && signature.getSha1() != null ? ManagerStore.hex(signature.getSha1()) : "-";
        }
    }
}
