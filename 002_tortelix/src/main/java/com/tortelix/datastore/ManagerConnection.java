/*
 * Declares the requests the viewer sends to its datastore. The response handler must be set before
 * login, because login hands the user's status to it before returning. Every other method only
 * starts a request, and its result or failure comes back later through ManagerCallbacks2, where
 * failures arrive as onError. After close, later requests fail.
 */
package com.tortelix.datastore;

import com.tortelix.cache.CacheDescriptionRecord;
import com.tortelix.common.DatastoreException;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.SeedCategorizationRequest;
import com.tortelix.protocol.requests.SeedLookupParameters;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.ClientAlert;
import com.tortelix.scan.ScanResult;

/**
 * The datastore the viewer works against: the manager server (managerconnection
 * ManagerConnectionImpl) or, while disconnected, the local offline store. Requests return at
 * once, except login; their answers go to the response handler (ManagerCallbacks2).
 */
public interface ManagerConnection {

    /**
     * Opens the datastore.
     */
    void connect() throws DatastoreException;

    /**
     * Closes the datastore; later requests fail.
     */
    void close();

    /**
     * A connection has one handler for every answer, not one per request, so setting a new handler
     * sends all later answers, including answers to earlier requests, to the new one.
     */
    void setResponseHandler(ManagerCallbacks2 handler);

    ManagerCallbacks2 getResponseHandler();

    /**
     * Logs the user in and waits for the answer. On success the user's status has been handed to
     * the response handler (onLogin) before this returns.
     *
     * @return true when the datastore accepted the user, false when it refused the credentials
     */
    boolean login(LoginRequest request) throws DatastoreException;

    /**
     * Asks for the status of the logged-in user again (onUserStatus).
     */
    void refreshStatus() throws DatastoreException;

    /**
     * Looks an image signature up (onMatchingSignature).
     *
     * @param fileType what the image was found in, passed on with the lookup
     */
    void sendMatchingSignature(Signature signature, String fileType) throws DatastoreException;

    /**
     * Fetches the submissions, notes and keyholes held for the result (onExtendedInfo).
     */
    void updateExtendedInfo(ScanResult result) throws DatastoreException;

    void submitImage(SubmissionRecord record, ScanResult result) throws DatastoreException;

    void deleteSubmission(SubmissionRecord record) throws DatastoreException;

    /**
     * The keyhole and note methods below all take the ScanResult the item belongs to, as well as
     * the item itself.
     */
    void submitKeyholes(KeyholeContainerData keyholes, ScanResult result) throws DatastoreException;

    void updateKeyholes(KeyholeContainerData keyholes, ScanResult result) throws DatastoreException;

    void deleteKeyholes(KeyholeContainerData keyholes, ScanResult result) throws DatastoreException;

    void submitNote(ImageNote note, ScanResult result) throws DatastoreException;

    void updateNote(ImageNote note, ScanResult result) throws DatastoreException;

    void deleteNote(ImageNote note, ScanResult result) throws DatastoreException;

    /**
     * Asks for the known hashes newer than the ones the local cache holds (onCacheUpdate).
     */
    void addCacheDescription(CacheDescriptionRecord record) throws DatastoreException;

    /**
     * Asks for the next batch of crawl seeds (onSeedLookup per seed).
     *
     * @param unqualified   only seeds not yet categorized
     * @param certifiedOnly only certified seeds
     */
    void requestNextSeed(boolean unqualified, boolean certifiedOnly) throws DatastoreException;

    /**
     * Answers through onSeedLookup, the same callback that the requestNextSeed batches use.
     */
    void lookupSeed(SeedLookupParameters parameters) throws DatastoreException;

    void categorizeSeed(SeedCategorizationRequest request) throws DatastoreException;

    void requestMimeTypes() throws DatastoreException;

    /**
     * Asks for an alert newer than the one the client holds (onClientAlert).
     *
     * @param lastAlert the alert held, or null
     */
    void requestMarketingMessage(ClientAlert lastAlert) throws DatastoreException;
}
