/*
 * Declares the callbacks a datastore makes in answer to ManagerConnection requests: one method per
 * kind of answer, plus onError and onRequestCompleted. A handler is set with setResponseHandler
 * and receives these calls on the datastore's thread, so any Swing work inside them must be passed
 * to the Swing event thread. Requests do not return their results: a caller learns of success
 * through the matching method here and of failure through onError.
 */
package com.tortelix.datastore;

import com.tortelix.common.KeywordConfiguration;
import com.tortelix.common.MimeTypes;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.CacheNumbersAvailable;
import com.tortelix.protocol.responses.CacheUpdate;
import com.tortelix.protocol.responses.ClientAlert;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.SeedCategorizationResponse;
import com.tortelix.protocol.responses.SeedLookupResponse;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.scan.ScanResult;

/**
 * The answers of a datastore (the manager connection or the offline store) to the requests made
 * through ManagerConnection. They arrive on the datastore's own thread, not on the Swing thread.
 * ManagerCallbackBase answers every call with nothing and passes some on under other names.
 */
public interface ManagerCallbacks2 {

    /**
     * A request failed.
     *
     * @param command   ordinal of the ManagerMessage.E_VIEWER_COMMANDS command that failed, -1
     *                  when unknown
     * @param errorCode error number sent by the manager, -1 when none
     * @param message   text of the error
     */
    void onError(int command, int errorCode, String message);

    /**
     * The status of the user who just logged in; delivered before login returns.
     */
    void onLogin(UserStatus status);

    /**
     * The refreshed status of the logged-in user.
     */
    void onUserStatus(UserStatus status);

    /**
     * The answer to ManagerConnection.sendMatchingSignature.
     */
    void onMatchingSignature(MatchingSignature signature);

    /**
     * The result now carries the record; the record carries the submission and image ids.
     */
    void onImageSubmitted(SubmissionRecord record, ScanResult result);

    void onImageDeleted(SubmissionRecord record);

    /**
     * Sent after a deletion has been handled.
     */
    void onImagesDeleted();

    void onKeyholesSubmitted(KeyholeContainer container);

    /**
     * Keyholes changed or removed.
     */
    void onKeyholesUpdated(KeyholeContainer container);

    void onNoteCreated(ImageNote note);

    void onNoteChanged(ImageNote note);

    void onNoteRemoved(ImageNote note);

    /**
     * The answer to addCacheDescription: the known hashes that are newer than the local cache.
     */
    void onCacheUpdate(CacheUpdate update);

    void onCacheNumbersAvailable(CacheNumbersAvailable available);

    /**
     * The result now carries the submissions, notes and keyholes the manager holds for it.
     */
    void onExtendedInfo(ScanResult result);

    void onSeedCategorized(SeedCategorizationResponse response);

    /**
     * A seed found by a lookup or handed out as the next seed. A response that was found but
     * holds no seed with a domain ends a batch.
     */
    void onSeedLookup(SeedLookupResponse response);

    void onMimeTypes(MimeTypes types);

    void onKeywordConfiguration(KeywordConfiguration configuration);

    /**
     * The answer to requestMarketingMessage, carrying an alert newer than the one passed in.
     */
    void onClientAlert(ClientAlert alert);

    /**
     * The last answer to a request has been handled.
     */
    void onRequestCompleted();
}
