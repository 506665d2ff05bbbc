/*
 * Queues a viewer's image submissions, deletions, keyhole and note edits in a local B-tree cache
 * while no manager is reachable, and reports each one to the current response handler at once.
 * Queued edits are filed under the SHA-1 of the image's signature, so one cache entry holds an
 * owner ScanResult together with its commands. initializeCache and setResponseHandler must run
 * before the queueing methods, which checkReady enforces. processOfflineSubmissions later sends
 * every entry to a live connection on a background thread, shows progress in a modal dialog, and
 * deletes each entry once all its commands were sent.
 */
package com.tortelix.viewer.offline;

import com.tortelix.scan.ScanResult;
import com.tortelix.datastore.ManagerCallbackBase;
import com.tortelix.datastore.ManagerCallbacks2;
import com.tortelix.datastore.ManagerConnection;
import com.tortelix.manager.RequestHandler;
import com.tortelix.cache.BTreeCacheContext;
import com.tortelix.cache.CacheContextFactory;
import com.tortelix.cache.CacheDescriptionRecord;
import com.tortelix.cachemanager.CacheManager;
import com.tortelix.common.CategorySelection;
import com.tortelix.common.DatastoreException;
import com.tortelix.common.QueueControl;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.Signature;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.Submitter;
import com.tortelix.protocol.responses.UserStatus;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Semaphore;

import jdbm.helper.ByteArrayComparator;
import jdbm.helper.DefaultSerializer;
import jdbm.helper.Tuple;

import org.apache.commons.resources.Messages;
import org.apache.log4j.Logger;

public class OfflineSubmissionManager extends RequestHandler {
    private ManagerCallbacks2 responseHandler;
    /**
     * Null until initializeCache succeeds; checkReady, hasPendingSubmissions and resetDatastore
     * test it for that.
     */
    private BTreeCacheContext cacheContext;
    private String cachePath;
    /**
     * Created per replay. The replay loop runs while it is running, and stopQueue, an error or the
     * end of the cache stops it. Null before the first replay.
     */
    private QueueControl submissionQueue;
    private CategorySelection progressTracker;
    /**
     * Hand-off between the replay thread and OfflineResponseListener. It starts with zero permits,
     * so each SUBMIT_IMAGE send blocks on acquire until the listener releases one for the reply or
     * the error.
     */
    private Semaphore ackSemaphore;
    /**
     * Signature the manager returned for the image last submitted during replay; null means no id
     * came back, and the image keeps its local id.
     */
    private Signature lastSignature;
    /**
     * Only set while processOfflineSubmissions runs; its finally block clears it.
     */
    private OfflineSubmitDialog progressDialog;

    private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
    private final Logger logger = Logger.getLogger(OfflineSubmissionManager.class.getName());

    // handles the manager's responses while the offline submissions are sent
    public class OfflineResponseListener extends ManagerCallbackBase {
        /**
         * Only an error for SUBMIT_IMAGE releases the semaphore, because that is the one command
         * the replay waits on. Errors for other commands are only logged. With lastSignature null,
         * the replay keeps the image's local id.
         */
        public void onError(int msgId, int sendId, String msg) {
            logger.error("Error occurred processing offline submissions: " + msg);
            if (msgId == ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_IMAGE.ordinal()) {
                logger.info("Releasing semaphore");
                ackSemaphore.release();
                logger.info("Semaphore release");
                lastSignature = null;
            }
        }

        public void onImageSubmitted(SubmissionRecord currentRecord, ScanResult result) {
            logger.info("Image: " + currentRecord.getSignature().getFilename() +
            		"(" + currentRecord.getSignature() + ") submitted.");
            // Set before the release below, so the replay thread, woken by acquire, reads this
            // signature and not null.
            lastSignature = currentRecord.getSignature();
            logger.info("Releasing semaphore");
            ackSemaphore.release();
            logger.info("Semaphore released");
            CacheManager.getInstance().updateSignatureMatch(result.getSignatureMatch());
        }

        public void onKeyholesSubmitted(KeyholeContainer kc) {
            logger.info("Keyholes submitted for image with id: " + kc.getImageId());
        }

        public void onKeyholesUpdated(KeyholeContainer kc) {
            logger.info("Keyholes submitted for image with id: " + kc.getImageId());
        }

        public void onNoteAdded(ImageNote note) {
            logger.info("Note added for ImageId: " + note.getImageId());
        }

        public void onNoteUpdated(ImageNote note) {
            logger.info("Note updated for ImageId: " + note.getImageId());
        }

        public void onNoteDeleted(ImageNote note) {
            logger.info("Note deleted for ImageId: " + note.getImageId());
        }

        public void onImageDeleted(SubmissionRecord currentRecord) {
            logger.info("Image: " + currentRecord.getSignature().getFilename() +
                    "(" + currentRecord.getSignature() + ") deleted.");
        }
    }

    // initializes the local cache underlying the offline processing manager
    public void initializeCache() throws DatastoreException {
        // Zero permits mean the first acquire in a replay waits for a reply. The semaphore is
        // recreated on each call, so a permit left over from an earlier run is dropped.
        ackSemaphore = new Semaphore(0);
        // The cache lives in a cache subfolder of the directory named by the
        // tortelix.data.directory system property.
        this.cachePath = System.getProperty("tortelix.data.directory") + File.separator + "cache";
        try {
            this.cacheContext =
                CacheContextFactory.createBTreeCacheContext(cachePath, "offline", "offline");
            // Keys are compared as byte arrays, and keys and values both use jdbm's
            // DefaultSerializer, which is why the stored queue objects must be Serializable.
            this.cacheContext.initialize(
                DefaultSerializer.INSTANCE,
                new ByteArrayComparator(),
                DefaultSerializer.INSTANCE);
        } catch (IOException ioe1) {
            // The IOException is not chained; the caller only gets the localized message.
            throw new DatastoreException(messages.getMessage("offline.initialization.failure"));
        }
    }

    /**
     * This method process all offline submissions.
     */
    public void processOfflineSubmissions(final ManagerConnection mc, Frame frame, UserStatus user) {
        // A new dialog for each replay. Its total is the number of cache entries, which is one per
        // image and not one per command.
        progressDialog = new OfflineSubmitDialog(this, frame);
        // The thread captures this local because the finally block sets the field to null once the
        // modal dialog closes, and the thread may still be running then.
        final OfflineSubmitDialog dialog = progressDialog;
        final ManagerCallbacks2 originalCallbacks = mc.getResponseHandler();
        final OfflineResponseListener offlineResponseListener = new OfflineResponseListener();
        // Replies during the replay must reach the offline listener, which releases the semaphore.
        // The original handler is restored when the replay thread ends.
        mc.setResponseHandler(offlineResponseListener); // set the response listener to be ours
        try {
            int numCacheRecords = 0;
            // initialize progress dialog
            try {
                    // If reading the count fails, the total stays 0.
                    numCacheRecords = (int) cacheContext.getNumberOfRecords();
            } catch (IOException ioe) {
            }
            progressDialog.setTotalCount(numCacheRecords);

            //process offline records
            submissionQueue = new QueueControl();
            progressTracker = new CategorySelection();
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Checked once per cache entry, so a stop takes effect only after every
                        // command of the current image has been sent.
                        while (submissionQueue.isRunning()) {
                            Tuple record = new Tuple();
    
                            // A new browser on each pass returns the first remaining entry.
                            // Because each entry is deleted after it is sent, this walks the whole
                            // cache one entry at a time. False means the cache is empty.
                            if (cacheContext.getBTree().browse().getNext(record)) {
                                SubmissionQueue queue = (SubmissionQueue) record.getValue();
                                Iterator commandIterator = queue.itemIterator();
                                ScanResult result = queue.getOwner();
                                // One status update per entry, which advances the dialog's
                                // completed count by one.
                                dialog
                                .updateStatus(result.getSignatureMatch()
                                        .getSignature().getFilename());
    
                                // process each command queued for the owner
                                while (commandIterator.hasNext()) {
                                    QueuedCommand command = (QueuedCommand) commandIterator.next();
                                    // Stamps the request with its command type before it is sent.
                                    command.applyCommandType();
                                    try {
                                        switch (command.getCommandType()) {
                                            case SUBMIT_IMAGE:
                                                SubmissionRecord rec =
                                                    (SubmissionRecord) command.getRequest();
                                                // The id of the user logged in for the replay
                                                // replaces whatever was stored offline.
                                                rec.setUserId(user.getId());
                                                // Cleared before sending, so a signature left over
                                                // from an earlier image can't be taken as this
                                                // image's reply.
                                                lastSignature = null;
                                                mc.submitImage(rec, result);
                                                progressTracker
                                                    .update();
                                                // The replay blocks here so that the manager's image
                                                // id is on result before later commands of the same
                                                // entry read result.getImageId().
                                                try {
                                                    // wait for a response
                                                    ackSemaphore.acquire();
                                                } catch (InterruptedException ie) {
                                                    //ignore
                                                }
    
                                                if (lastSignature != null) {
                                                    // replace the local image id with the
                                                    // one returned by the manager
                                                    result
                                                        .setImageId(lastSignature.getId());
                                                }
                                                break;
    
                                            case DELETE_IMAGE:
                                                SubmissionRecord rec1 =
                                                    (SubmissionRecord) command.getRequest();
                                                rec1.setUserId(user.getId());
                                                // Deletions are not acknowledged; the loop goes
                                                // straight on to the next command.
                                                mc.deleteSubmission(rec1);
                                                break;
    
                                            // Keyhole and note commands all set the submitter and
                                            // take the image id from the owner ScanResult, which a
                                            // preceding SUBMIT_IMAGE in the same entry may have
                                            // just updated.
                                            case SUBMIT_KEYHOLE_CONTAINER:
                                                KeyholeContainerData kcd =
                                                    (KeyholeContainerData) command.getRequest();
                                                kcd.setSubmitterId(user.getId());
                                                kcd.setSubmitter(new Submitter(user));
                                                kcd
                                                    .setImageId(result.getImageId());
                                                mc.submitKeyholes(kcd, result);
                                                break;
    
                                            case UPDATE_KEYHOLE_CONTAINER:
                                                KeyholeContainerData kcd1 =
                                                    (KeyholeContainerData) command.getRequest();
                                                kcd1.setSubmitterId(user.getId());
                                                kcd1.setSubmitter(new Submitter(user));
                                                kcd1
                                                    .setImageId(result.getImageId());
                                                mc.updateKeyholes(kcd1, result);
                                                break;
    
                                            case DELETE_KEYHOLE_CONTAINER:
                                                KeyholeContainerData kcd2 =
                                                    (KeyholeContainerData) command.getRequest();
                                                kcd2.setSubmitterId(user.getId());
                                                kcd2.setSubmitter(new Submitter(user));
                                                kcd2
                                                    .setImageId(result.getImageId());
                                                mc.deleteKeyholes(kcd2, result);
                                                break;
    
                                            case SUBMIT_NOTE:
                                                ImageNote note =
                                                    (ImageNote) command.getRequest();
                                                note.setUserId(user.getId());
                                                note.setSubmitter(new Submitter(user));
                                                note
                                                    .setImageId(result.getImageId());
                                                mc.submitNote(note, result);
                                                break;
    
                                            case UPDATE_NOTE:
                                                ImageNote note1 =
                                                    (ImageNote) command.getRequest();
                                                note1.setUserId(user.getId());
                                                note1.setSubmitter(new Submitter(user));
                                                note1
                                                    .setImageId(result.getImageId());
                                                mc.updateNote(note1, result);
                                                break;
    
                                            case DELETE_NOTE:
                                                ImageNote note2 =
                                                    (ImageNote) command.getRequest();
                                                note2.setUserId(user.getId());
                                                note2.setSubmitter(new Submitter(user));
                                                note2
                                                    .setImageId(result.getImageId());
                                                mc.deleteNote(note2, result);
                                                break;
                                        }
                                    } catch (DatastoreException de) {
                                        // Stops the replay and keeps this image's entry for the
                                        // next login.
                                        submissionQueue.stop();
                                        // The entry is not deleted, because the return skips the
                                        // delete below. Any remaining entries are never counted,
                                        // so closing the dialog asks for confirmation unless the
                                        // failing entry was the last one.
                                        dialog.showError(de.getMessage());
                                        return;
                                    }
                                }
                                // Reached only when no command of the entry threw
                                // DatastoreException. Deleting the entry by its SHA-1 key and
                                // committing lets the next getNext return the following image.
                                cacheContext.delete(result.getSignatureMatch()
                                            .getSignature().getSha1());
                                cacheContext.commit();
                            } else {
                                //we are finished with the task
                                submissionQueue.stop();
                                dialog.showFinished();
                            }
                        }
                    } catch(IOException ioe) {
                    } finally {
                        // Runs on every exit, including the early return after an error, so the
                        // connection always gets its original handler back.
                        mc.setResponseHandler(originalCallbacks);
                    }
                }
            }).start();
            // The dialog is modal, so this call blocks until it is closed. The replay thread
            // gives the connection back its original response handler when it ends.
            progressDialog.setVisible(true);
        } finally {
            progressDialog = null;
        }
    }

    /**
     * Resets offline datastore. 
     * 
     * @return boolean - true if a reset was performed successfully.
     */
    public boolean resetDatastore() {
        // Returns false when the cache can't be initialized or the reset throws. Both errors are
        // logged and not thrown.
        boolean result = false;
        if (cacheContext == null) {
            //initialize with default values
            try {
                // Opens the cache on demand, so a reset also works when nothing has initialized it
                // yet.
                initializeCache();
            } catch (DatastoreException ex) {
                logger.error("Error initializing offline datastore.", ex);
            }
        }
        
        try {
            if (cacheContext != null) {
                cacheContext.reset();
                result = true;
            }
        } catch (IOException ioex) {
            logger.error("Error reseting offline datastore.", ioex);
        }
        
        return result;
    }

    // stop processing the queue
    public void stopQueue() {
        // Only marks the queue stopped; the replay thread finishes the entry it is on.
        // submissionQueue exists only after processOfflineSubmissions has run.
        submissionQueue.stop();
    }

    // tests for greater than 0 entries in the cache
    public boolean hasPendingSubmissions() throws DatastoreException {
        // Opens the cache on first use. A failure to initialize reaches the caller as a
        // DatastoreException.
        if (cacheContext == null) {
            initializeCache();
        }

        int numEntries = 0;
        try {
            // True when at least one image entry is stored, however many commands it holds.
            return !cacheContext.isEmpty();
        } catch (IOException ioe) {
            throw new DatastoreException(ioe);
        }
    }

    /* Offline specific overriding of request handler methods */

    public void setResponseHandler(ManagerCallbacks2 rh) {
        this.responseHandler = rh;
    }

    public ManagerCallbacks2 getResponseHandler() {
        return responseHandler;
    }

    public boolean login(LoginRequest loginRequest) throws DatastoreException {
        // Offline login always succeeds and answers with an empty UserStatus, without looking at
        // loginRequest.
        responseHandler.onLogin(new UserStatus());
        return true;
    }

    /**
     * Precondition for the queueing methods: initializeCache must have succeeded and a response
     * handler must be set.
     */
    private void checkReady() throws DatastoreException {
        if (cacheContext == null) {
            throw new DatastoreException(messages.getMessage("offline.datastore.uninitialized"));
        }
        if (responseHandler == null) {
            throw new DatastoreException(messages.getMessage("offline.no_response_handler"));
        }
    }

    public void sendMatchingSignature(Signature signature, String correlationId) throws DatastoreException {
        checkReady();
        // Offline there is nothing to match against, so the reply always reports no match. It
        // carries one submission record for the signature with id -1 and category 0.
        MatchingSignature response = new MatchingSignature();
        response.setSignature(signature);
        response.isMatched(false);
        response.addSubmissionRecord(new SubmissionRecord(signature, -1, Category.getCategory(0)));
        responseHandler.onMatchingSignature(response);
    }

    public void deleteSubmission(SubmissionRecord deleteData) throws DatastoreException {
        checkReady();

        try {
            // A record the manager already holds (it carries the manager's submission id) is
            // deleted there on replay. Otherwise this removes the whole queue for this image,
            // including any queued notes and keyholes, not just the submission.
            if (deleteData.getSubmissionId() > 0) {
                // An existing entry is appended to, so edits queued earlier stay ahead of the
                // deletion.
                SubmissionQueue queue = (SubmissionQueue) cacheContext.get(deleteData.getSignature().getSha1());
                if (queue == null) {
                    // With no entry yet, an owner is built that carries only the signature. That
                    // is all the replay reads from it before sending the delete: the status text
                    // and the cache key.
                    ScanResult owner = new ScanResult();
                    owner.setSignatureMatch(new MatchingSignature());
                    owner.getSignatureMatch().setSignature(deleteData.getSignature());
                    queue = new SubmissionQueue(owner);
                }
                queue.addItem(new QueuedCommand(ManagerMessage.E_VIEWER_COMMANDS.DELETE_IMAGE, deleteData));
                cacheContext.put(deleteData.getSignature().getSha1(), queue);
                cacheContext.commit();
            } else {
                cacheContext.delete(deleteData.getSignature().getSha1());
            }
            // The handler hears of the deletion in both branches, long before any replay.
            responseHandler.onImageDeleted(deleteData);
        } catch (IOException ioe) {
            throw new DatastoreException(messages.getMessage("offline.submission_deletion.failed"), ioe);
        }
    }

    public void submitImage(SubmissionRecord submitData, ScanResult result) throws DatastoreException {
        checkReady();
        // Stamped with the offline time, which is stored with the queued command.
        submitData.setSubmittedDate(new Date());

        try {
            // Entries are keyed by the SHA-1 of the scanned image's signature. The replay uses the
            // same key when it deletes the entry.
            SubmissionQueue queue = (SubmissionQueue) cacheContext.get(result.getSignatureMatch().getSignature().getSha1());
            if (queue == null) {
                // A new entry starts with SUBMIT_IMAGE, so on replay the image is sent and
                // acknowledged before anything queued for it later.
                queue = new SubmissionQueue(result);
                queue.addItem(new QueuedCommand(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_IMAGE,
                        submitData));
            }
            else {
                // For an existing entry, the new SUBMIT_IMAGE goes through queue.replaceFirst
                // rather than addItem. Whatever that call returns is removed from the result's
                // submission records.
                result.removeSubmissionRecord(queue.replaceFirst(new QueuedCommand(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_IMAGE,
                        submitData)));
            }
            cacheContext.put(result.getSignatureMatch().getSignature().getSha1(),
                    queue);
            // Each queueing method commits right after its put, so the entry is persisted before
            // the handler is called.
            cacheContext.commit();
            // Updates the in-memory result the viewer shows. It is flagged as submitted offline,
            // and its unknown submission record gives way to this one.
            result.offlineSubmitted(true);

            result.removeUnknownSubmissionRecord();
            result.addSubmission(submitData);
            // The handler sees a localized offline user name with -1 ids in place of the real
            // submitter; the replay supplies the real user.
            submitData.setSubmitter(new Submitter(-1, -1, 
                    messages.getMessage("offline.submitter.username"), false, false));
            responseHandler.onImageSubmitted(submitData, result);
        } catch (IOException ioe) {
            throw new DatastoreException(messages.getMessage("offline.submission.failed"), ioe);
        }
    }

    // Helper method for storing keyhole data in the cache
    private void storeKeyholeContainer(KeyholeContainerData kcd, ScanResult result,
            ManagerMessage.E_VIEWER_COMMANDS commandType) throws DatastoreException {
        // Both submitKeyholes and updateKeyholes come through here, each queueing its own command.
        checkReady();

        //add to queue
        try {
            // Built only for the callback below; the queue stores kcd itself.
            KeyholeContainer kc = new KeyholeContainer(kcd);

            SubmissionQueue queue = (SubmissionQueue) cacheContext
                    .get(result.getSignatureMatch().getSignature().getSha1());
            if (queue == null) {
                queue = new SubmissionQueue(result);
            }
            // Appended after whatever the entry already holds, so the replay follows the order of
            // the edits.
            queue.addItem(new QueuedCommand(commandType, kcd));

            cacheContext.put(result.getSignatureMatch().getSignature().getSha1(),
                    queue);
            cacheContext.commit();
            result.addKeyholeContainer(kcd);
            // Submit and update both report through onKeyholesSubmitted.
            responseHandler.onKeyholesSubmitted(kc);
        } catch (IOException ioe) {
            throw new DatastoreException(messages.getMessage("offline.submit_keyholes.failed"), ioe);
        }
    }

    public void submitKeyholes(KeyholeContainerData kcd, ScanResult result) throws DatastoreException {
        checkReady();
        storeKeyholeContainer(kcd, result, ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_KEYHOLE_CONTAINER);
    }

    public void updateKeyholes(KeyholeContainerData kcd, ScanResult result) throws DatastoreException {
        checkReady();
        storeKeyholeContainer(kcd, result, ManagerMessage.E_VIEWER_COMMANDS.UPDATE_KEYHOLE_CONTAINER);
    }

    public void deleteKeyholes(KeyholeContainerData kcd, ScanResult result) throws DatastoreException {
        checkReady();

        //add to queue
        try {
            // Same pattern as storeKeyholeContainer, but it queues DELETE_KEYHOLE_CONTAINER,
            // removes kcd from the result and reports through onKeyholesUpdated.
            SubmissionQueue queue = (SubmissionQueue) cacheContext
                    .get(result.getSignatureMatch().getSignature().getSha1());
            if (queue == null) {
                queue = new SubmissionQueue(result);
            }
            queue.addItem(new QueuedCommand(ManagerMessage.E_VIEWER_COMMANDS.DELETE_KEYHOLE_CONTAINER,
                    kcd));

            cacheContext.put(result.getSignatureMatch().getSignature().getSha1(),
                    queue);
            cacheContext.commit();
            result.deleteKeyholeContainer(kcd);
            responseHandler.onKeyholesUpdated(new KeyholeContainer(kcd));
        } catch (IOException ioe) {
            throw new DatastoreException(messages.getMessage("offline.delete_keyholes.failed"), ioe);
        }
    }

    /**
     * Queues SUBMIT_NOTE under the image's key, adds the note to the result and reports it with
     * onNoteCreated. At replay the note's user, submitter and image id are overwritten.
     */
    public void submitNote(ImageNote note, ScanResult result) throws DatastoreException {
        checkReady();

        try {
            SubmissionQueue queue = (SubmissionQueue) cacheContext
                    .get(result.getSignatureMatch().getSignature().getSha1());
            if (queue == null) {
                queue = new SubmissionQueue(result);
            }
            queue.addItem(new QueuedCommand(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_NOTE,
                    note));

            cacheContext.put(result.getSignatureMatch().getSignature().getSha1(),
                    queue);
            cacheContext.commit();
            result.addNote(note);
            responseHandler.onNoteCreated(note);
        } catch (IOException ioe) {
            throw new DatastoreException(messages.getMessage("offline.submit_note.failed"), ioe);
        }
    }

    /**
     * Unlike submitNote and deleteNote, this leaves the result's notes unchanged; only the queue
     * and the onNoteChanged callback see the update.
     */
    public void updateNote(ImageNote note, ScanResult result) throws DatastoreException {
        checkReady();

        try {
            SubmissionQueue queue = (SubmissionQueue) cacheContext
                    .get(result.getSignatureMatch().getSignature().getSha1());
            if (queue == null) {
                queue = new SubmissionQueue(result);
            }
            queue.addItem(new QueuedCommand(ManagerMessage.E_VIEWER_COMMANDS.UPDATE_NOTE,
                    note));

            cacheContext.put(result.getSignatureMatch().getSignature().getSha1(),
                    queue);
            cacheContext.commit();
            responseHandler.onNoteChanged(note);
        } catch (IOException ioe) {
            throw new DatastoreException(messages.getMessage("offline.update_note.failed"), ioe);
        }
    }

    public void deleteNote(ImageNote note, ScanResult result) throws DatastoreException {
        checkReady();
        try {
            SubmissionQueue queue = (SubmissionQueue) cacheContext
                    .get(result.getSignatureMatch().getSignature().getSha1());
            if (queue == null) {
                queue = new SubmissionQueue(result);
            }
            queue.addItem(new QueuedCommand(ManagerMessage.E_VIEWER_COMMANDS.DELETE_NOTE,
                    note));

            cacheContext.put(result.getSignatureMatch().getSignature().getSha1(),
                    queue);
            cacheContext.commit();
            // The note leaves the in-memory result now, while the manager only gets DELETE_NOTE at
            // replay.
            result.deleteNote(note);
            responseHandler.onNoteRemoved(note);
        } catch (IOException ioe) {
            throw new DatastoreException(messages.getMessage("offline.delete_note.failed"), ioe);
        }
    }

    // Unsupported operations
    /* Unsupported Operations */
    public void updateCacheDescription(CacheDescriptionRecord record) throws DatastoreException {
        // Cache description and cache updates are not available offline, so these methods always
        // throw.
        throw new DatastoreException(messages.getMessage("offline.cache_updates.not_supported"));
    }

    public void addCacheDescription(CacheDescriptionRecord record) throws DatastoreException {
        throw new DatastoreException(messages.getMessage("offline.cache_updates.not_supported"));
    }

    public void updateCache() throws DatastoreException {
        throw new DatastoreException(messages.getMessage("offline.cache_updates.not_supported"));
    }

    public void updateExtendedInfo(ScanResult result) throws DatastoreException {
        // Always throws offline.
        throw new DatastoreException(messages.getMessage("offline.extended_info.not_supported"));
    }

    public void closeCache() {
        try {
            // Close errors are logged, not thrown, so callers can't tell whether the cache closed.
            cacheContext.close();
        } catch (IOException ioe) {
            logger.error("Error closing offline cache.", ioe);
        }
    }
}
