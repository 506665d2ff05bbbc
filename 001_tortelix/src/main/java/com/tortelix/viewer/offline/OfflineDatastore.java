/*
 * Stores viewer actions taken while offline in a jdbm B-tree cache and later replays them to the
 * server. Each image's actions live in one SubmissionHistory keyed by the image signature's SHA-1
 * and holding PendingCommand entries. Each method that queues a command reads that history,
 * changes it, puts it back and commits before telling the response handler. initializeCache (or
 * the lazy calls in resetCache and hasCachedRecords) and setResponseHandler must come first,
 * because ensureReady checks both. The login overload that takes a hub replays the cache on a
 * worker thread, which pairs with OfflineResponseListener through a semaphore and reports through
 * OfflineSubmitDialog.
 */
package com.tortelix.viewer.offline;

import com.tortelix.cache.BTreeCacheContext;
import com.tortelix.cache.CacheContextFactory;
import com.tortelix.cache.CacheDescriptionRecord;
import com.tortelix.common.OfflineException;
import com.tortelix.common.SubmissionQueue;
import com.tortelix.common.ResourceLoader;
import com.tortelix.common.SignalWaiter;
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
import com.tortelix.submission.ImageSubmission;
import com.tortelix.response.AbstractResponseHandler;
import com.tortelix.response.ResponseHandler2;
import com.tortelix.response.ResponseHub;
import com.tortelix.response.ResponseListener;
import com.tortelix.manager.ImageSubmissionManager;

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

public class OfflineDatastore extends AbstractResponseHandler {
	/**
	 * Receives the locally produced result of each offline call; ensureReady throws while it is
	 * null.
	 */
	private ResponseHandler2 responseHandler;
	
	/**
	 * Null until initializeCache succeeds; ensureReady rejects calls before then, while resetCache
	 * and hasCachedRecords create it on demand.
	 */
	private BTreeCacheContext cacheContext;
	private String cacheDirectory;
	
	/**
	 * Created anew for each replay; stopping it ends the worker loop, whether on completion, on
	 * error or through stopSubmitting.
	 */
	private SubmissionQueue submissionQueue;
	private SignalWaiter imageIdWaiter;
	/**
	 * Zero-permit semaphore that the replay thread acquires after each image submit;
	 * OfflineResponseListener releases it once per SUBMIT_IMAGE success or error.
	 */
	private Semaphore imageSubmittedSemaphore;
	/**
	 * Written by the listener and read by the replay thread after it acquires the semaphore; null
	 * at that point means the image submit failed.
	 */
	private Signature submittedSignature;
	
	/**
	 * Non-null only from the start of the hub login until its modal dialog closes.
	 */
	private OfflineSubmitDialog progressDialog;
	
	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer", true);
	
	private final Logger logger = Logger.getLogger(OfflineDatastore.class.getName());

	public void initializeCache() throws OfflineException {
		imageSubmittedSemaphore = new Semaphore(0);
		
		cacheDirectory = System.getProperty("tortelix.data.directory") + File.separator + "cache";
		
		try {
			cacheContext =  CacheContextFactory.createBTreeCacheContext(cacheDirectory, "offline", "offline");
			// Keys are ordered by jdbm's ByteArrayComparator, so every key given to the cache must
			// be a byte array; values go through Java serialization via DefaultSerializer.
			cacheContext.initialize(DefaultSerializer.INSTANCE, new ByteArrayComparator(), DefaultSerializer.INSTANCE);
		} catch (IOException e) {
			// The IOException cause is not kept, so callers only see the localized message.
			throw new OfflineException(messages.getMessage("offline.initialization.failure"));
		}
	}
	
	/**
	 * Submits all cached image records and their pending commands to the server
	 * through the given hub, removing each image's records from the cache once they
	 * have been sent.
	 * 
	 * @param hub  The response hub to submit the records through
	 * @param parent  The frame owning the progress dialog
	 * @param userStatus  The logged-in user the records are submitted for
	 */
	public void login(final ResponseHub hub, Frame parent, final UserStatus userStatus) {
		// The dialog is built first because the replay thread reports into it, and the setVisible
		// call below blocks until the user closes it.
		progressDialog = new OfflineSubmitDialog(this, parent);
		
		final ResponseHandler2 handler = hub.getResponseHandler();
		// The fresh semaphore must exist before the listener is created: the listener copies the
		// field at construction, and the worker acquires whatever the field holds.
		imageSubmittedSemaphore = new Semaphore(0);
		hub.addListener(new OfflineResponseListener());
		try {
			int total = 0;
			try {
				// Counts cached histories, one per image, which matches one reportProgress per
				// record; a failed count leaves the total at 0.
				total = (int)cacheContext.getNumberOfRecords();
			} catch (IOException e) {}
			
			progressDialog.setTotal(total);
			
			submissionQueue = new SubmissionQueue();
			imageIdWaiter = new SignalWaiter();
			new Thread(new Runnable() {
				public void run() {
					try {
					while (submissionQueue.isRunning()) {
						Tuple tuple = new Tuple();
						// Browsing restarts from the smallest key on each pass; because each
						// finished record is deleted below, the first tuple is the next unsent
						// image.
						if (cacheContext.getBTree().browse().getNext(tuple)) {
							SubmissionHistory history = (SubmissionHistory)tuple.getValue();
							Iterator iterator = history.submissionIterator();
							ImageSubmission submission = history.getImageSignature();
							progressDialog.reportProgress(submission.getSignatureMatch().getSignature().getFilename());
							
							while (iterator.hasNext()) {
								PendingCommand command = (PendingCommand)iterator.next();
								// The request carries its command type before it is dispatched.
								command.applyRequestType();
								
								try {
									switch (command.getCommandType()) {
									case SUBMIT_IMAGE:
										SubmissionRecord sr = (SubmissionRecord)command.getRequest();
										sr.setUserId(userStatus.getId());
										// Cleared so that a signature left over from an earlier
										// image is not taken as this one's.
										submittedSignature = null;
					
										hub.submitRecord(sr, submission);
					
										// Waiting on the waiter and then on the semaphore keeps
										// the next command from going out before the listener has
										// handled the reply to this image submit.
										imageIdWaiter.await();
										
										try {
											imageSubmittedSemaphore.acquire();
										} catch (InterruptedException e) {}
											
										// Later commands in this history read
										// submission.getImageId(), so they target the id from the
										// returned signature; after an error the id is left
										// unchanged.
										if (submittedSignature != null) submission.setImageId(submittedSignature.getId());
										break;
									case DELETE_IMAGE:
										sr = (SubmissionRecord)command.getRequest();
										sr.setUserId(userStatus.getId());
					
										hub.deleteRecord(sr);
										break;
									// Keyhole and note commands are reassigned to the logged-in
									// user and to the image id, which a SUBMIT_IMAGE earlier in
									// this pass may have just set.
									case SUBMIT_KEYHOLE_CONTAINER:
										KeyholeContainerData containerData = (KeyholeContainerData)command.getRequest();
										containerData.setSubmitterId(userStatus.getId());
										containerData.setSubmitter(new Submitter(userStatus));
										containerData.setImageId(submission.getImageId());
										hub.submitKeyholes(containerData, submission);
										break;
									case UPDATE_KEYHOLE_CONTAINER:
										containerData = (KeyholeContainerData)command.getRequest();
										containerData.setSubmitterId(userStatus.getId());
										containerData.setSubmitter(new Submitter(userStatus));
										containerData.setImageId(submission.getImageId());
										hub.updateKeyholes(containerData, submission);
										break;
									case DELETE_KEYHOLE_CONTAINER:
										containerData = (KeyholeContainerData)command.getRequest();
										containerData.setSubmitterId(userStatus.getId());
										containerData.setSubmitter(new Submitter(userStatus));
										containerData.setImageId(submission.getImageId());
										hub.deleteKeyholes(containerData, submission);
										break;
									case SUBMIT_NOTE:
										ImageNote note = (ImageNote)command.getRequest();
										note.setUserId(userStatus.getId());
										note.setSubmitter(new Submitter(userStatus));
										note.setImageId(submission.getImageId());
										hub.submitNote(note, submission);
										break;
									case UPDATE_NOTE:
										note = (ImageNote)command.getRequest();
										note.setUserId(userStatus.getId());
										note.setSubmitter(new Submitter(userStatus));
										note.setImageId(submission.getImageId());
										hub.updateNote(note, submission);
										break;
									case DELETE_NOTE:
										note = (ImageNote)command.getRequest();
										note.setUserId(userStatus.getId());
										note.setSubmitter(new Submitter(userStatus));
										note.setImageId(submission.getImageId());
										hub.deleteNote(note, submission);
										break;
									}
								} catch (OfflineException e) {
									//stop this thread, we have an error.
									submissionQueue.stop();
									
									// The return skips the delete below, so the failed image's
									// history stays cached and a later replay starts again from
									// that image.
									progressDialog.showError(e.getMessage());
									return;
								}
							}
							
							// The history is removed and committed only after every command of the
							// image has been sent, which also moves the next browse on to the
							// following record.
							cacheContext.delete(submission.getSignatureMatch().getSignature().getSha1());
							cacheContext.commit();
						} else {
							//stop this thread, we are done here.
							submissionQueue.stop();
							progressDialog.showFinished();
						}
					}
					} catch (IOException e) {
						
					}
				}
			}).start();
			
			// Blocks until the modal dialog is closed, while the worker thread keeps running.
			progressDialog.setVisible(true);
		} finally {
			// Runs once the dialog closes and puts back the handler the hub had on entry.
			hub.setResponseHandler(handler);
			progressDialog = null;
		}
	}
	
	public void onMatchingSignature(ImageSubmission match) {
		//do nothing
	}

	/**
	 * Creates the cache context on demand and then empties it; it returns true only when the reset
	 * raised no IOException, and it logs failures instead of throwing them.
	 */
	public boolean resetCache() {
		boolean resetResult = false;
		
		if (cacheContext == null)
			try {
				initializeCache();
			} catch (OfflineException e) {
				logger.error("Error initializing offline datastore.", e);;
			}
		
		try {
			cacheContext.reset();
			resetResult = true;
		} catch (IOException e) {
			logger.error("Error reseting offline datastore.", e);
		}
		
		return resetResult;
		
	}

	public void stopSubmitting() {
		submissionQueue.stop();
	}

	/**
	 * Opens the cache on demand and reports true when it holds at least one history.
	 */
	public boolean hasCachedRecords() throws OfflineException {
		if (cacheContext == null) initializeCache();
		
		int count = 0;
		
		try {
			return cacheContext.isEmpty() == false;
		} catch (IOException e) {
			throw new OfflineException(e);
		}
	}
	
	
	public void setResponseHandler(ResponseHandler2 responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * Accepts any request without checking it: the handler receives a new UserStatus and the
	 * result is always true.
	 */
	public boolean login(LoginRequest request) throws OfflineException {
		responseHandler.onLogin(new UserStatus());
		
		return true;
	}

	/**
	 * The submit, save, update and delete methods call this first, so each throws a localized
	 * OfflineException until the cache and the handler are both set.
	 */
	private void ensureReady() throws OfflineException {
		if (cacheContext == null)
			throw new OfflineException(messages.getMessage("offline.datastore.uninitialized"));
		
		if (responseHandler == null) 
			throw new OfflineException(messages.getMessage("offline.no_response_handler"));
	}
	
	/**
	 * Makes no cache lookup: the signature is returned to the handler as an unmatched match
	 * carrying one new submission record.
	 */
	public void submitSignature(Signature signature) throws OfflineException {
		ensureReady();
		
		MatchingSignature match = new MatchingSignature();
		match.setSignature(signature);
		match.isMatched(false);
		match.addSubmissionRecord(new SubmissionRecord(signature, -1, Category.getCategory(0)));

		responseHandler.onMatchingSignature(match);
	}

	public void deleteSubmission(SubmissionRecord sr) throws OfflineException {
		ensureReady();
		
		try {
			// Drops the image's whole history, including any queued note and keyhole commands,
			// instead of queuing a DELETE_IMAGE command.
			cacheContext.delete(sr.getSignature().getSha1());	
			responseHandler.onSubmissionDeleted(sr);
		} catch (IOException e) {
			throw new OfflineException(messages.getMessage("offline.submission_deletion.failed"), e);
		}
	}

	public void saveSubmission(SubmissionRecord sr, ImageSubmission imageSubmission) throws OfflineException {
		ensureReady();
		
		// The date is set before caching, so the stored command keeps the time of the offline
		// submit.
		sr.setSubmittedDate(new Date());
		
		try {
			SubmissionHistory submissionHistory = (SubmissionHistory)cacheContext.get(imageSubmission
					.getSignatureMatch().getSignature().getSha1());
			
			// A new history starts with SUBMIT_IMAGE, which the replay needs first to get the
			// image id for later commands; an existing history, for example one created by a note
			// save, goes through replaceFirstSubmission instead of a further add.
			if (submissionHistory == null)  {
				submissionHistory = new SubmissionHistory(imageSubmission);
				submissionHistory.addSubmission(new PendingCommand(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_IMAGE, sr));
			} else {
				imageSubmission.removeSubmissionRecord(submissionHistory.replaceFirstSubmission(
						new PendingCommand(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_IMAGE, sr)));
			}
			
			cacheContext.put(imageSubmission.getSignatureMatch().getSignature().getSha1(), 
					submissionHistory);
			// Committed before the in-memory image and the handler are updated, so a failed write
			// leaves both unchanged and surfaces as an OfflineException.
			cacheContext.commit();
			
			imageSubmission.offlineSubmitted(true);
			imageSubmission.removeUnknownSubmissionRecord();
			imageSubmission.addSubmission(sr);
			// The placeholder submitter carries the localized offline user name, because no real
			// user is known until the replay login.
			sr.setSubmitter(new Submitter(-1, -1, messages.getMessage("offline.submitter.username"), false, false));
			
			responseHandler.onSubmitted(sr, imageSubmission);
		} catch (IOException e) {
			throw new OfflineException(messages.getMessage("offline.submission.failed"), e);
		}
	}
	
	/**
	 * Used by both submitKeyholes and updateKeyholes. Either way it appends the given command,
	 * creating the image's history if none exists.
	 */
	private void saveKeyholes(KeyholeContainerData keyholes, ImageSubmission imageSubmission,
			ManagerMessage.E_VIEWER_COMMANDS command) throws OfflineException {
		ensureReady();
		
		try {
			// The wrapper is built only for the handler callback; the history stores the raw
			// keyhole data.
			KeyholeContainer keyholeContainer = new KeyholeContainer(keyholes);
			SubmissionHistory submissionHistory = (SubmissionHistory)cacheContext.get(imageSubmission
					.getSignatureMatch().getSignature().getSha1());
			
			if (submissionHistory == null) submissionHistory = new SubmissionHistory(imageSubmission);
	
			submissionHistory.addSubmission(new PendingCommand(command, keyholes));
			cacheContext.put(imageSubmission.getSignatureMatch().getSignature().getSha1(), submissionHistory);
			cacheContext.commit();
			
			imageSubmission.addKeyholeContainer(keyholes);
			// Submits and updates both report through onKeyholesSubmitted.
			responseHandler.onKeyholesSubmitted(keyholeContainer);
		} catch (IOException e) {
			throw new OfflineException(messages.getMessage("offline.submit_keyholes.failed"), e);
		}
	}
	
	public void submitKeyholes(KeyholeContainerData keyholes, ImageSubmission imageSubmission) throws OfflineException {
		ensureReady();
		saveKeyholes(keyholes, imageSubmission, ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_KEYHOLE_CONTAINER);
	}

	public void updateKeyholes(KeyholeContainerData keyholes, ImageSubmission imageSubmission) throws OfflineException {
		ensureReady();
		saveKeyholes(keyholes, imageSubmission, ManagerMessage.E_VIEWER_COMMANDS.UPDATE_KEYHOLE_CONTAINER);
	}

	public void deleteKeyholes(KeyholeContainerData keyholes, ImageSubmission imageSubmission) throws OfflineException {
		ensureReady();

		try {
			SubmissionHistory submissionHistory = (SubmissionHistory)cacheContext.get(imageSubmission
					.getSignatureMatch().getSignature().getSha1());
			
			// A missing history is created, so a delete can be queued for an image that has
			// nothing else cached.
			if (submissionHistory == null) submissionHistory = new SubmissionHistory(imageSubmission);
			
			submissionHistory.addSubmission(new PendingCommand(ManagerMessage.E_VIEWER_COMMANDS.DELETE_KEYHOLE_CONTAINER,
					keyholes));
			cacheContext.put(imageSubmission.getSignatureMatch().getSignature().getSha1(), submissionHistory);
			cacheContext.commit();
			
			imageSubmission.deleteKeyholeContainer(keyholes);
			
			// The handler learns of the removal through onKeyholesUpdated.
			responseHandler.onKeyholesUpdated(new KeyholeContainer(keyholes));
		} catch (IOException e) {
			throw new OfflineException(messages.getMessage("offline.delete_keyholes.failed"), e);
		}
	}

	public void submitNote(ImageNote note, ImageSubmission imageSubmission) throws OfflineException {
		ensureReady();

		try {
			SubmissionHistory submissionHistory = (SubmissionHistory)cacheContext.get(imageSubmission
					.getSignatureMatch().getSignature().getSha1());

			if (submissionHistory == null) submissionHistory = new SubmissionHistory(imageSubmission);
			
			submissionHistory.addSubmission(new PendingCommand(ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_NOTE,
					note));
			
			cacheContext.put(imageSubmission.getSignatureMatch().getSignature().getSha1(), submissionHistory);
			cacheContext.commit();
			
			// The note joins the in-memory image only after the commit has succeeded.
			imageSubmission.addNote(note);
			responseHandler.onNoteAdded(note);
		} catch (IOException e) {
			throw new OfflineException(messages.getMessage("offline.submit_note.failed"), e);
		}
	}

	public void updateNote(ImageNote note, ImageSubmission imageSubmission) throws OfflineException {
		ensureReady();
		
		try {
			SubmissionHistory submissionHistory = (SubmissionHistory)cacheContext.get(imageSubmission
					.getSignatureMatch().getSignature().getSha1());
			
			if (submissionHistory == null) submissionHistory = new SubmissionHistory(imageSubmission);
			
			submissionHistory.addSubmission(new PendingCommand(ManagerMessage.E_VIEWER_COMMANDS.UPDATE_NOTE,
					note));
			
			cacheContext.put(imageSubmission.getSignatureMatch().getSignature().getSha1(), submissionHistory);
			cacheContext.commit();
			
			// Only the handler is notified; the in-memory imageSubmission is not changed here.
			responseHandler.onNoteUpdated(note);
		} catch (IOException e) {
			throw new OfflineException(messages.getMessage("offline.update_note.failed"), e);
		}
	}

	public void deleteNote(ImageNote note, ImageSubmission imageSubmission) throws OfflineException {
		ensureReady();
		
		try {
			SubmissionHistory submissionHistory = (SubmissionHistory)cacheContext.get(imageSubmission
					.getSignatureMatch().getSignature().getSha1());
			
			if (submissionHistory == null) submissionHistory = new SubmissionHistory(imageSubmission);
			
			submissionHistory.addSubmission(new PendingCommand(ManagerMessage.E_VIEWER_COMMANDS.DELETE_NOTE,
					note));
			
			cacheContext.put(imageSubmission.getSignatureMatch().getSignature().getSha1(), submissionHistory);
			cacheContext.commit();
			
			imageSubmission.deleteNote(note);
			responseHandler.onNoteDeleted(note);
		} catch (IOException e) {
			throw new OfflineException(messages.getMessage("offline.delete_note.failed"), e);
		}
	}

	/**
	 * These cache-description calls and updateExtendedInfo always throw an OfflineException while
	 * offline.
	 */
	public void addCacheDescription(CacheDescriptionRecord cacheDescription) throws OfflineException {
		throw new OfflineException(messages.getMessage("offline.cache_updates.not_supported"));
	}

	public void updateCacheDescription(CacheDescriptionRecord cacheDescription) throws OfflineException {
		throw new OfflineException(messages.getMessage("offline.cache_updates.not_supported"));
	}

	public void removeCacheDescriptions() throws OfflineException {
		throw new OfflineException(messages.getMessage("offline.cache_updates.not_supported"));
	}

	public void updateExtendedInfo(ImageSubmission imageSubmission) throws OfflineException {
		throw new OfflineException(messages.getMessage("offline.extended_info.not_supported"));
	}
	
	/**
	 * Failures are logged rather than thrown, so shutdown carries on.
	 */
	public void closeCache() {
		try {
			cacheContext.close();
		} catch (IOException e) {
			logger.error("Error closing offline cache.", e);
		}
	}
	
	/**
	 * Added to the hub for one replay; its SUBMIT_IMAGE callbacks drive the worker thread, and the
	 * others only log.
	 */
	public class OfflineResponseListener extends ResponseListener {
		private final Semaphore semaphore = imageSubmittedSemaphore;
		
		public void onError(int op, int error, String message) {
			logger.error("Error occurred processing offline submissions: " + message);
			// Only image-submit errors release the semaphore; an error for any other command is
			// only logged, since the worker never waits on those.
			if (op == ManagerMessage.E_VIEWER_COMMANDS.SUBMIT_IMAGE.ordinal()) {
				logger.info("Releasing semaphore");
				semaphore.release();
				logger.info("Semaphore release");
				submittedSignature = null;
			}
		}
		
		public void onSubmitted(SubmissionRecord sr, ImageSubmission imageSubmission) {
			logger.info("Image: " + sr.getSignature().getFilename() + "(" + sr.getSignature() + ") submitted.");
			
			// Set before the release; the worker reads it only after acquiring, and
			// release/acquire orders this write before that read.
			submittedSignature = sr.getSignature();
			
			logger.info("Releasing semaphore");
			semaphore.release();
			logger.info("Semaphore released");
			
			ImageSubmissionManager.getInstance().markSubmitted(imageSubmission.getSignatureMatch());
		}			
		
		public void onKeyholesSubmitted(KeyholeContainer container) {
			logger.info("Keyholes submitted for image with id: " + container.getImageId());
		}
		
		public void onKeyholesUpdated(KeyholeContainer container) {
			logger.info("Keyholes submitted for image with id: " + container.getImageId());
		}
		
		public void onNoteSubmitted(ImageNote note) {
			logger.info("Note added for ImageId: " + note.getImageId());
		}
		
		public void onNoteChanged(ImageNote note) {
			logger.info("Note updated for ImageId: " + note.getImageId());
		}
		
		public void onNoteRemoved(ImageNote note) {
			logger.info("Note deleted for ImageId: " + note.getImageId());
		}
		
		public void onSubmissionDeleted(SubmissionRecord sr) {
			logger.info("Image: " + sr.getSignature().getFilename() + "(" + sr.getSignature() + ") deleted.");
		}
	}
}
