/*
 * Gives every ManagerCallbacks2 method an empty body, so a handler overrides only the callbacks it
 * needs. Interface methods that have a second name here forward to empty hooks, and a subclass
 * should override the hook. If it overrides the interface method instead, the forwarding is lost
 * and the hook never runs. All forwarding runs on whatever thread the datastore calls from.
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
 * Answers every callback with nothing; subclasses override what they handle. Some callbacks are
 * passed on under the names handlers use for them: onLogin to onUserStatus, onImageDeleted(record)
 * to onSubmissionDeleted and onImageDeleted(), onKeyholesSubmitted to onKeyholesSaved,
 * onKeyholesUpdated to onKeyholesChanged, onNoteCreated to onNoteSaved and onNoteAdded,
 * onNoteChanged to onNoteUpdated and onNoteRemoved to onNoteDeleted.
 */
public class ManagerCallbackBase implements ManagerCallbacks2 {

    /**
     * Errors are dropped unless a subclass overrides this.
     */
    public void onError(int command, int errorCode, String message) {
    }

    /**
     * Forwarding here lets a subclass that overrides only onUserStatus receive both the login
     * status and later refreshes through one method.
     */
    public void onLogin(UserStatus status) {
        onUserStatus(status);
    }

    public void onUserStatus(UserStatus status) {
    }

    public void onMatchingSignature(MatchingSignature signature) {
    }

    public void onImageSubmitted(SubmissionRecord record, ScanResult result) {
    }

    /**
     * The record hook runs first and the no-argument hook second, so code in onImageDeleted() can
     * rely on onSubmissionDeleted having already run.
     */
    public void onImageDeleted(SubmissionRecord record) {
        onSubmissionDeleted(record);
        onImageDeleted();
    }

    public void onSubmissionDeleted(SubmissionRecord record) {
    }

    public void onImageDeleted() {
    }

    /**
     * Separate from the onImageDeleted hooks; nothing in this class calls it.
     */
    public void onImagesDeleted() {
    }

    public void onKeyholesSubmitted(KeyholeContainer container) {
        onKeyholesSaved(container);
    }

    public void onKeyholesSaved(KeyholeContainer container) {
    }

    /**
     * Keyholes that were changed and keyholes that were removed both arrive here, so
     * onKeyholesChanged sees both kinds.
     */
    public void onKeyholesUpdated(KeyholeContainer container) {
        onKeyholesChanged(container);
    }

    public void onKeyholesChanged(KeyholeContainer container) {
    }

    /**
     * Two hooks run for the same note, in this order, so a subclass that overrides both handles
     * each new note twice.
     */
    public void onNoteCreated(ImageNote note) {
        onNoteSaved(note);
        onNoteAdded(note);
    }

    public void onNoteSaved(ImageNote note) {
    }

    public void onNoteAdded(ImageNote note) {
    }

    public void onNoteChanged(ImageNote note) {
        onNoteUpdated(note);
    }

    public void onNoteUpdated(ImageNote note) {
    }

    public void onNoteRemoved(ImageNote note) {
        onNoteDeleted(note);
    }

    public void onNoteDeleted(ImageNote note) {
    }

    public void onCacheUpdate(CacheUpdate update) {
    }

    public void onCacheNumbersAvailable(CacheNumbersAvailable available) {
    }

    public void onExtendedInfo(ScanResult result) {
    }

    public void onSeedCategorized(SeedCategorizationResponse response) {
    }

    public void onSeedLookup(SeedLookupResponse response) {
    }

    public void onMimeTypes(MimeTypes types) {
    }

    public void onKeywordConfiguration(KeywordConfiguration configuration) {
    }

    public void onClientAlert(ClientAlert alert) {
    }

    public void onRequestCompleted() {
    }
}
