/*
 * Acts as the desktop viewer's central coordinator and wires the login, scan, submission, note,
 * keyhole and extraction paths to the main window and the event bus. The constructor does startup
 * in a fixed order: data directories, locale, stderr redirect, logging, extraction queue, bus
 * listeners, license, main window, a blocking login dialog, and then the agent, which must come
 * after login so that it sees the chosen online or offline mode. Logging in installs an online or
 * offline ResponseHub as the datastore. processEvent turns bus events into datastore calls or
 * window updates, and DatastoreCallbacks carries datastore responses back to the window and the
 * bus. The online flag, user status, license, data directory and category counters are static, so
 * the static helpers read the same state that login and the callbacks write.
 */
package com.tortelix.viewer.dockingwindows;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.tortelix.agent.Agent;
import com.tortelix.agent.config.AgentConfig;
import com.tortelix.cache.CacheDescriptionRecord;
import com.tortelix.common.CommandLine;
import com.tortelix.common.CommandLineException;
import com.tortelix.common.CryptoUtils;
import com.tortelix.common.MissingOptionValueException;
import com.tortelix.common.OfflineException;
import com.tortelix.common.QueueConsumer;
import com.tortelix.common.ResourceLoader;
import com.tortelix.common.TaskQueue;
import com.tortelix.common.UnknownOptionException;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.CacheStatusRequestEvent;
import com.tortelix.events.CacheUpdateEvent;
import com.tortelix.events.CacheUpdateRequestEvent;
import com.tortelix.events.CacheUsageRecordEvent;
import com.tortelix.events.CreateNoteEvent;
import com.tortelix.events.DeleteNoteEvent;
import com.tortelix.events.EmptyResultEvent;
import com.tortelix.events.LoginStateEvent;
import com.tortelix.events.MatchingSignatureEvent;
import com.tortelix.events.NoteEvent;
import com.tortelix.events.QueryReturnedEvent;
import com.tortelix.events.ScanPauseRequest;
import com.tortelix.events.SignatureEvent;
import com.tortelix.events.UpdateNoteEvent;
import com.tortelix.events.scan.ScanPathEvent;
import com.tortelix.events.scan.ScanRootsEvent;
import com.tortelix.events.scan.ScanStoppedEvent;
import com.tortelix.events.scan.ScanSubscriptionFileAnalyzed;
import com.tortelix.events.scan.ScanSubscriptionFileLocated;
import com.tortelix.events.scan.ScanSubscriptionImageAnalyzed;
import com.tortelix.events.scan.ScanSubscriptionLocatorFinished;
import com.tortelix.events.scan.ScanSubscriptionStarted;
import com.tortelix.events.scan.StartPathScanRequest;
import com.tortelix.events.scan.StartRootsScanRequest;
import com.tortelix.events.scan.StopScanRequest;
import com.tortelix.fileclassifier.DefaultFileClassifier;
import com.tortelix.jmx.JMXManager;
import com.tortelix.jmx.SRJMXHelper;
import com.tortelix.jmx.queue.ManagedNamedQueue;
import com.tortelix.license.LicenseRecord;
import com.tortelix.model.CacheRecordItem;
import com.tortelix.model.ClientInfo;
import com.tortelix.model.ImageSubmission;
import com.tortelix.model.ScanController;
import com.tortelix.online.OnlineDatastore;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.CacheNumbersAvailable;
import com.tortelix.protocol.responses.CacheUpdate;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.Submitter;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.response.ResponseHandler2;
import com.tortelix.response.ResponseHub;
import com.tortelix.response.ResponseListener;
import com.tortelix.submissions.ImageSubmissionManager;
import com.tortelix.viewer.Config;
import com.tortelix.viewer.ConfigLoader;
import com.tortelix.viewer.IconUtils;
import com.tortelix.viewer.ImagePreviewFileChooser;
import com.tortelix.viewer.R.DeleteCallback;
import com.tortelix.viewer.R.DeleteImageHandler;
import com.tortelix.viewer.dialog.MessageDialog;
import com.tortelix.viewer.evaluation.NewEvaluationModeDialog;
import com.tortelix.viewer.events.AddThumbnailEvent;
import com.tortelix.viewer.events.CategoryChangedEvent;
import com.tortelix.viewer.events.ClearImageEvent;
import com.tortelix.viewer.events.DeleteImagesByCategoryEvent;
import com.tortelix.viewer.events.DeleteImagesRequestEvent;
import com.tortelix.viewer.events.DeleteKeyholeContainerEvent;
import com.tortelix.viewer.events.ExitEvent;
import com.tortelix.viewer.events.ExtractImagesRequestEvent;
import com.tortelix.viewer.events.GetExtendedInfoListEvent;
import com.tortelix.viewer.events.ImageSelectedEvent;
import com.tortelix.viewer.events.LoginMessageEvent;
import com.tortelix.viewer.events.LogoutMessageEvent;
import com.tortelix.viewer.events.MultipleImagesCategorizedEvent;
import com.tortelix.viewer.events.ResetImageSizeEvent;
import com.tortelix.viewer.events.SaveKeyholeEvent;
import com.tortelix.viewer.events.ScanModeChangeEvent;
import com.tortelix.viewer.events.SubmissionRecordDeletedEvent;
import com.tortelix.viewer.events.SubmissionRecordEvent;
import com.tortelix.viewer.events.UpdateKeyholeContainerEvent;
import com.tortelix.viewer.images.filters.ScaledFilter;
import com.tortelix.viewer.login.DialogShaker;
import com.tortelix.viewer.login.LoginDialog;
import com.tortelix.viewer.login.LoginRecords;
import com.tortelix.viewer.offline.OfflineDatastore;
import com.tortelix.viewer.thumbnails.ThumbnailCache;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.resources.Messages;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Controller implements EventListener {
	/**
	 * A relative path, so it resolves against the working directory and not the data directory;
	 * main falls back to it when neither the c nor the C option is given.
	 */
	private static final String LOCAL_CONFIG_PATH = "sr_data" + File.separator + "config" + File.separator + "localconfig.xml";

	private static final String ERROR_LOG_FILE = "error.log";
	private final Logger logger = Logger.getLogger(Controller.class.getName());
	public static final int MAX_ITEMS = 32;
	public static final int PAGE_SIZE = 20;
	/**
	 * defaultDirectory picks one of these three roots by operating system when neither the d nor
	 * the D option is given.
	 */
	private static final String WINDOWS_ROOT = "C:\\";
	private static final String MAC_ROOT = "/Users";
	private static final String LINUX_ROOT = "/home";
	private static final String LICENSE_FILE_NAME = "license.dat";

	private static final String LOGIN_FILE_NAME = "login.dat";

	/**
	 * Each user entry in the credentials file starts with this int, and each server entry starts
	 * with FILE_RECORD_TAG; loadCredentials picks its reader by comparing each tag it reads.
	 */
	private static final int USER_RECORD_TAG = 0xFFFE;

	private static final int FILE_RECORD_TAG = 0xFFFD;

	/**
	 * The message constants below are looked up once, when the class is initialized, so they stay
	 * fixed strings after that; a later Locale.setDefault in loadLocale does not re-read them.
	 */
	private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true);
	private static final String CONFIG_ERROR_MESSAGE = messages.getMessage("Controller.error.config");
	protected static final String EXPIRED_MESSAGE = messages.getMessage("Controller.error.expired");
	protected static final String EXPIRED_TITLE = messages.getMessage("Controller.error.expired.title");
	private static final String EXPIRED_USER_TITLE = messages.getMessage("Controller.error.expired.user.title");
	private static final String EXPIRED_USER_MESSAGE = messages.getMessage("Controller.error.expired.user");
	private static final String INVALID_USER_TITLE = messages.getMessage("Controller.error.invalid.user.title"); //$NON-NLS-1$
	private static final String INVALID_USER_MESSAGE = messages.getMessage("Controller.error.invalid.user");  //$NON-NLS-1$
	private static final String ERROR_TITLE = messages.getMessage("Controller.error.title");
	private static final String DEFAULT_USERNAME = messages.getMessage("Controller.default.username"); //$NON-NLS-1$
	private static final String DEFAULT_SERVER = messages.getMessage("Controller.default.server");  //$NON-NLS-1$
	private static final String DELETE_PROMPT = messages.getMessage("Controller.prompt.delete"); //$NON-NLS-1$

	private static final String MATCH_FOUND_MESSAGE = messages.getMessage("Controller.prompt.match.found"); //$NON-NLS-1$
	private static final String MATCH_FOUND_TITLE = messages.getMessage("Controller.prompt.match.found.title"); //$NON-NLS-1$
	private static final String OFFLINES_FOUND_MESSAGE = messages.getMessage("Controller.prompt.offlines.found"); //$NON-NLS-1$
	private static final String OFFLINES_FOUND_TITLE = messages.getMessage("Controller.prompt.offlines.found.title"); //$NON-NLS-1$
	private static final String YES_LABEL = messages.getMessage("Controller.yes"); //$NON-NLS-1$
	private static final String NO_LABEL = messages.getMessage("Controller.no"); //$NON-NLS-1$
	private static final String DELETE_OFFLINES_LABEL = messages.getMessage("offline.prompt.deleteThem"); //$NON-NLS-1$
	private static final String SAVE_ALL_MESSAGE = messages.getMessage("Controller.prompt.save.all"); //$NON-NLS-1$
	private static final String SAVE_ALL_TITLE = messages.getMessage("Controller.prompt.save.all.title"); //$NON-NLS-1$
	private static final String CANCEL_ALL_MESSAGE = messages.getMessage("Controller.prompt.cancel.all"); //$NON-NLS-1$
	private static final String CANCEL_ALL_TITLE = messages.getMessage("Controller.prompt.cancel.all.title"); //$NON-NLS-1$

	/**
	 * Set only through setScaledFilter, so it stays null until some caller assigns it.
	 */
	private static ScaledFilter scaledFilter;
	/**
	 * These three counters are raised by DatastoreCallbacks.onSubmission and never reset in this
	 * class, so they count over the whole process lifetime and across logins.
	 */
	private static int safeCount = 0;
	private static int explicitCount = 0;
	private static int childCount = 0;
	
	
	/**
	 * Set by ImageSelectedEvent and cleared by ClearImageEvent; the note and keyhole handlers act
	 * on it and dereference it, so an image must be selected before those events arrive.
	 */
	protected ImageSubmission currentImage = null;
	protected DockingWindowsFrame mainWindow = null;
	protected LoginDialog loginDialog;
	protected Agent agent;
	/**
	 * Replaced on every login, and set to null on logout or on a failed online login; most
	 * handlers check it for null and only log when it is missing.
	 */
	protected ResponseHub datastore;
	protected ResponseHandler2 datastoreCallback;


	/**
	 * Static so that the static isOnline and isOffline helpers can read it; login listeners and
	 * logout write it.
	 */
	private static boolean online = false;
	

	private static UserStatus userStatus;
	private ScanController scanController = new ScanController(true);
	/**
	 * Taken from ScanSubscriptionStarted and set to -1 once the locator finishes; it is passed to
	 * StopScanRequest and agent.stopScan to tell the stop which mode it applies to.
	 */
	private int scanMode;
	/**
	 * True from resetScanState until a stop; while it is false, QueryReturnedEvent is ignored.
	 */
	private boolean scanning;
	private static LicenseRecord licenseRecord;
	

	/**
	 * Holds whichever prompt was built last, either the cached-offline-records prompt or the
	 * category-match prompt; closeOfflineDialog disposes only that one.
	 */
	private MessageDialog offlineDialog;
	

	private boolean loggedIn = false;
	private OutputStream errorStream;
	/**
	 * Stays null when the data-directory system property is unset, and then dataFilePath and
	 * directoryFor produce paths starting with "null".
	 */
	private static String dataDirectory;
	/**
	 * Runs file extraction off the event-handling path; started in the constructor and fed only by
	 * ExtractImagesRequestEvent.
	 */
	private TaskQueue extractPool = new TaskQueue("ExtractImagePool");
	/**
	 * These remember the last save directory per media type; they start as subfolders of the data
	 * directory and setDirectoryFor updates them after each save.
	 */
	private String videoDirectory;
	private String imageDirectory;


	/**
	 * A bit mask in which bit i selects category id i; for example 5 (binary 101) selects ids 0
	 * and 2. A value of 0 turns off the match prompt during scans.
	 */
	private int categoryFilter;

	/**
	 * The steps run in a fixed order, because each one depends on state set by the steps before
	 * it, and the call blocks inside showLoginDialog until the modal login dialog closes.
	 */
	public Controller(String configFile, String startRoot) {

		// A null result means the configuration could not be loaded; the user sees the file name
		// and the working directory, and the process exits with status 0.
		Config config = ConfigLoader.loadConfig(configFile); 

		if(config == null) {
			JOptionPane.showConfirmDialog(null, messages.getMessage("Controller.config.error", configFile, currentDirectoryPath()), 
					CONFIG_ERROR_MESSAGE, JOptionPane.OK_OPTION);
			System.exit(0);
		}

		// Must run first: everything below that builds a path through dataFilePath depends on
		// dataDirectory.
		initDataDirectories();

		loadLocale();

		setScanEnabled(true);

		// Unless tortelix.debugging is set to anything other than "false" (case ignored), stderr
		// goes to error.log in the data directory.
		if(System.getProperty("tortelix.debugging", "false").equalsIgnoreCase("false")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Replace StdErr stream with error file.  Useful for bug reports, etc.
			try {
				// FileOutputStream without append, so each start truncates error.log and keeps
				// only the current run's stderr.
				errorStream = new FileOutputStream(Controller.dataFilePath(ERROR_LOG_FILE));
				System.setErr(new PrintStream(errorStream));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// log4j re-reads the log properties file on a watchdog thread at the configured delay in
		// milliseconds, so logging changes take effect without a restart.
		PropertyConfigurator.configureAndWatch(
				config.getClientConfig().getLogProperties(), 
				config.getClientConfig().getReloadDelay());

		// Requests only reach this queue from processEvent, and the bus listeners are registered
		// further down, so the consumer is in place before any request can be queued.
		extractPool.start();
		extractPool.setConsumer(new QueueConsumer() {

			@Override
			public void consume(Object queueObject) {
				// Objects of any other type are dropped, and a failed copy is swallowed without
				// any message to the user.
				if(queueObject instanceof ExtractRequest){
					ExtractRequest request = (ExtractRequest) queueObject;
					try {
						copyImageTo(request.getFile(), request.getRecord());
					} catch (IOException e) {
						// ignored
					}
				}
			}

			@Override
			public void finished() {
			}
		});

		ensureTempDirectory();

		// Registers the update-queue JMX bean and subscribes this controller to the bus; it must
		// come before any event this controller has to see.
		registerEventListeners();

		AgentConfig agentConfig = config.getAgentConfig();

		// Must come before showLoginDialog, which reads hasLicense and isLicenseExpired to
		// configure the dialog.
		setLicenseRecord(loadLicense(Controller.dataFilePath(LICENSE_FILE_NAME)));

		// The user status is read here, before the login dialog has run.
		mainWindow = new DockingWindowsFrame(scanController, getUserStatus()); 

		// Blocks until the modal dialog is disposed; the login and offline listeners run meanwhile
		// and set the online flag, the datastore and the user status.
		showLoginDialog();

		// The agent is built only after login, so isOnline here reflects the user's choice; the
		// setAgentEnabled calls made during login did nothing because agent was still null.
		agent = new Agent(agentConfig);
		agent.initialize(isOnline(), scanController);
		agent.start(isOnline(), scanController);		


		mainWindow.refreshLoginState();

		// A missing license also counts as expired, so the start root is shown only with a valid
		// license.
		if(!Controller.isLicenseExpired()) {
			mainWindow.setScanStatus(startRoot);
		}
		mainWindow.setVisible(true);

		// Check if we need to restart any previous processing in the Offline Datastore.
		if(isOnline()) {
			try {
				// Only online sessions check the local offline store; when it holds cached
				// records, the user is offered to submit them, keep them or delete them.
				final OfflineDatastore offlineDatastore = new OfflineDatastore();
				offlineDatastore.initialize();

				if(offlineDatastore.hasCachedRecords()) {
					offlineDialog = new MessageDialog(
							getMainWindow(),			
							OFFLINES_FOUND_MESSAGE,
							OFFLINES_FOUND_TITLE,
							new AbstractAction(YES_LABEL){
								@Override
								public void actionPerformed(ActionEvent e) {
									// Each action closes the prompt first, so a second click
									// cannot act on a prompt that has already been handled.
									closeOfflineDialog();

									// Uses the datastore and user status set up by the online
									// login that just finished.
									offlineDatastore.submitCachedRecords(datastore, getMainWindow(), getUserStatus());
								}
							},
							new AbstractAction(NO_LABEL){
								@Override
								public void actionPerformed(ActionEvent e) {
									closeOfflineDialog();
								}			
							},
							new AbstractAction(DELETE_OFFLINES_LABEL){
								@Override
								public void actionPerformed(ActionEvent e) {
									closeOfflineDialog();

									// resetCache reports success, which decides whether the
									// deleted or the could-not-delete message is shown.
									if(offlineDatastore.resetCache()) {
										JOptionPane.showConfirmDialog(null, 
												messages.getMessage("offline.items_deleted"),
												messages.getMessage("offline.items_deleted.title"),
												JOptionPane.OK_OPTION);
									} else {
										JOptionPane.showConfirmDialog(null, 
												messages.getMessage("offline.error.couldntDelete"),
												messages.getMessage("offline.items_deleted.title"),
												JOptionPane.OK_OPTION);
									}

								}
							});

					offlineDialog.setVisible(true);
				}
			} catch (OfflineException e) {
				logger.error("Datastore exception trying to open the Offline Manager store.", e);
			}
		}
	}

	/**
	 * Does nothing when the data-directory property is unset, and then the image and video
	 * directories stay null. For example, "/srv/app" becomes "/srv/app/", with the folders
	 * ExtractedImages and ExtractedVideos beneath it.
	 */
	private void initDataDirectories() {
		String fileSeparator = System.getProperty("file.separator");
		dataDirectory = System.getProperty("tortelix.data.directory");

		if(dataDirectory != null) {
			// dataFilePath joins by plain concatenation, so the trailing separator added here is
			// what keeps file names from running into the directory name.
			if (!dataDirectory.endsWith(fileSeparator)) {
				dataDirectory += fileSeparator;
			}
						
			File directory = new File(dataDirectory);
			if (!directory.exists()) {			
				directory.mkdirs();
			}
			
			imageDirectory = dataDirectory + "ExtractedImages" + fileSeparator;
			File imageDirPath = new File(imageDirectory);
			if (!imageDirPath.exists()) {			
				imageDirPath.mkdirs();
			}
			videoDirectory = dataDirectory + "ExtractedVideos" + fileSeparator;
			File videoDirPath = new File(videoDirectory);
			if (!videoDirPath.exists()) {			
				videoDirPath.mkdirs();
			}
		}
	}
	
	/**
	 * Plain concatenation, so dataDirectory carries its own trailing separator. For example,
	 * "/srv/data/" and "license.dat" give "/srv/data/license.dat". If tortelix.data.directory was
	 * never set, Java string concatenation turns the null into the text "null" in front of the
	 * name.
	 */
	public static String dataFilePath(String filename) {
		return Controller.dataDirectory + filename;
	}

	/**
	 * Reads locale.properties from the data directory. Language plus country gives a full locale
	 * (language=fr, country=CA gives fr_CA), language alone gives a language-only locale, and a
	 * country without a language, or neither key, leaves the default unchanged.
	 */
	private void loadLocale() {
		File localeConfig = new File(dataDirectory+ "locale.properties");
		FileInputStream fis = null;

		if(localeConfig.exists()) {
			Properties props = new Properties();

			try {
				fis = new FileInputStream(localeConfig);
				props.load(fis);
				
				Locale locale = null;

				String prop_language = props.getProperty("language");
				String prop_country = props.getProperty("country");

				if(isNotEmpty(prop_language) && isNotEmpty(prop_country)) {
					locale = new Locale(prop_language, prop_country);
				} else if (!isNotEmpty(prop_country) && isNotEmpty(prop_language)) { 
					locale = new Locale(prop_language);
				}

				if(locale != null) {
					// Prints the country's display name in that same locale to stdout; with a
					// language-only locale this is an empty line.
					System.out.println(locale.getDisplayCountry(locale));
					Controller.setLocale(locale);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {		
				if(fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}	
			}

		}
	}

	/**
	 * Used for both the language and the country values despite the parameter name; a blank string
	 * of spaces still counts as non-empty.
	 */
	private boolean isNotEmpty(String prop_country) {
		return prop_country != null && prop_country.length() > 0;
	}

	/**
	 * Sets the default locale.
	 * @param locale
	 */
	public static final void setLocale(Locale locale){
		// Process-wide: every later call that relies on Locale.getDefault sees this value.
		Locale.setDefault(locale);
	}

	/**
	 * Exposes the event bus update queue through JMX under the name "UpdateManager".
	 */
	private void registerUpdateManagerJmx() {		
		JMXManager.getInstance().register(new ManagedNamedQueue(EventBus.getInstance().getUpdateQueue()),
				SRJMXHelper.createQueueObjectName("UpdateManager"));
	}

	private void ensureTempDirectory() {
		String tempDirName = System.getProperty("java.io.tmpdir");
		File tempDir = new File(tempDirName);
		if( !tempDir.exists() ) {
			tempDir.mkdirs();
		}
	}

	/**
	 * Called at startup and again for each LoginMessageEvent. The dialog is built from the saved
	 * credentials and the license state, the two listeners decide between online and offline
	 * sessions, and the modal setVisible blocks until the dialog is disposed.
	 */
	private void showLoginDialog() {
		LoginRecords loginRecords = loadSavedCredentials();

		boolean licenseExpired = Controller.isLicenseExpired();

		loginDialog = new LoginDialog(loginRecords, licenseExpired, hasLicense(), hasNcmcStore());

		loginDialog.addLoginListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The online flag and the agent are switched before the attempt; login(true) then
				// builds the online datastore.
				setOnline(true);
				setAgentEnabled(true);

				// On success, a fresh license is built from the server's user status. For example,
				// an offline limit of 30 gives maxUses 30 and useCount 0, and law-enforcement or
				// admin users get an unlimited license; the result replaces the static record and
				// is written to license.dat in encrypted form.
				if(login(true)){

					// Get default values from license
					UserStatus status = Controller.getUserStatus();

					int maxLimit = status.getOfflineCountMax();

					// Create a new license
					LicenseRecord newLicense = new LicenseRecord();
					newLicense.setCreatedTime(System.currentTimeMillis());
					newLicense.setMaxUses(maxLimit);

					newLicense.setUseCount(0);
					newLicense.setUnlimited(status.isLawEnforcement() || status.isAdmin());

					// Add to controller
					Controller.setLicenseRecord(newLicense);

					// Save to disk
					saveLicense(Controller.dataFilePath(LICENSE_FILE_NAME), newLicense);
				} else {
					// A failed online login closes and drops the datastore, so later handlers find
					// it null and only log.
					if(datastore != null) {
						datastore.close();
						datastore = null;
					}
				}
			}
		});

		loginDialog.addOfflineListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {

				// Offline work is allowed with an unexpired license, or after the user confirms
				// the evaluation dialog; having no license counts as expired.
				if(!Controller.isLicenseExpired() || showAccessDialog()) {

					setOnline(false);
					setAgentEnabled(false);

					login(false);

					LicenseRecord license = getLicenseRecord();

					// Increment usage count
					if(license != null) {
						// Each offline entry counts as one use and rewrites the license file right
						// away; the warning appears only for evaluation licenses that still have
						// remaining uses above zero.
						license.incrementUseCount();
						saveLicense(Controller.dataFilePath(LICENSE_FILE_NAME), license);						

						if(license.isEvaluation() && license.getRemaining() > 0) {
							JOptionPane.showMessageDialog(null,	messages.getMessage("Controller.expiration.warning",
									license.getRemaining()),
									EXPIRED_TITLE, JOptionPane.WARNING_MESSAGE);							
						}
					}					
				}

			}
		});

		// Modal, so setVisible returns only after the dialog is disposed, which disposeLoginDialog
		// does after a successful login.
		loginDialog.setModal(true);
		loginDialog.setVisible(true);

	}

	/**
	 * Closes the session and dispatches a LoginStateEvent with null server and request, the same
	 * event an offline login sends; the static user status is left as it was.
	 */
	public void logout() {
		if(datastore != null) {
			datastore.close();
			datastore = null;
		}
		setOnline(false);
		setAgentEnabled(false);
		EventBus.getInstance().dispatch(new LoginStateEvent(null, null));
	}
	
	

	private boolean hasLicense() {
		return getLicenseRecord() != null;
	}

	private boolean hasNcmcStore() {
		// Resolved against the working directory, unlike the license and login files, which live
		// in the data directory.
		File ncmcDir = new File("sr_data/ncmc");
		
		return ncmcDir.exists();
	}

	/**
	 * The confirmation is read from the same singleton after setVisible returns, and that result
	 * decides whether offline use may go ahead on an expired license.
	 */
	protected boolean showAccessDialog() {
		NewEvaluationModeDialog dialog = NewEvaluationModeDialog.getInstance();
		dialog.setVisible(true);

		return NewEvaluationModeDialog.getInstance().isConfirmed();
	}

	/**
	 * Returns true when no license record is loaded at all, so callers treat a missing license the
	 * same as an expired one.
	 */
	public static boolean isLicenseExpired() {
		boolean isExpired;

		if(licenseRecord == null) {
			isExpired = true;
		} else {
			isExpired = licenseRecord.isExpired();
		}

		return isExpired;
	}

	/**
	 * Overwrites the file (FileWriter with append false) with the license's toString text,
	 * encrypted by CryptoUtils; if encryption returns null, the file is left empty. The returned
	 * flag is false on every path, and callers here do not read it.
	 */
	protected boolean saveLicense(String licensePath, LicenseRecord license) {
		if(license == null) {
			license = new LicenseRecord();
		}

		boolean hasValidLicense = false;
		File file = new File(licensePath);
		BufferedWriter outputStream = null;

		try {
			outputStream = new BufferedWriter(new FileWriter(file, false));

			String licenseStr = license.toString();

			// getBytes uses the platform default charset.
			byte bytes[] = licenseStr.getBytes();
			String encryptedStr = CryptoUtils.encrypt(bytes);

			if(encryptedStr != null) {
				outputStream.write(encryptedStr);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			try {
				if(outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		return hasValidLicense;
	}

	protected LicenseRecord loadLicense(String licensePath) {
		return new LicenseRecord(licensePath);			
	}

	protected static void setOnline(boolean isOnline) {
		Controller.online = isOnline;
	}

	protected void setAgentEnabled(boolean enabled) {
		if(agent != null) {
			agent.setEnabled(enabled);
		}
	}

	protected static boolean isOnline() {
		return online;
	}

	public static boolean isOffline() {
		return !Controller.online;
	}

	/**
	 * Works on a local copy of the argument and returns it, so the result is true only for an
	 * online login that fully succeeds and is false on every offline path. An online login records
	 * the server and the credentials, announces the login state, saves the credentials and closes
	 * the dialog.
	 */
	protected boolean login(boolean isOnline) {
		if(isOnline) {
			try {
				ClientInfo serverInfo = loginDialog.getServerInfo();

				datastoreCallback = new DatastoreCallbacks();
				datastore = new OnlineDatastore(serverInfo);
				datastore.initialize();
				// The handler is attached before login, so responses from the login exchange reach
				// DatastoreCallbacks; the expiry check below reads the static user status that
				// onUserStatus stores.
				datastore.setResponseHandler(datastoreCallback);

				if(datastore.login(loginDialog.getLoginRequest())) {
					LoginRecords loginRecords = loginDialog.getLoginRecords();

					// An expired account keeps the dialog open and shows an error, and nothing is
					// saved or dispatched.
					if(Controller.getUserStatus().isExpired()) {
						showLoginError(loginDialog, EXPIRED_USER_MESSAGE, EXPIRED_USER_TITLE);
						isOnline = false;								
					} else {
						// Initialize our connection
						loginRecords.addServer(serverInfo);
						loginRecords.addLogin(loginDialog.getLoginRequest());
						EventBus.getInstance().dispatch(new LoginStateEvent(serverInfo, loginDialog.getLoginRequest()));

						saveCredentials(loginRecords);
						disposeLoginDialog();	

					}								
				} else {
					showLoginError(loginDialog, INVALID_USER_MESSAGE, INVALID_USER_TITLE);
					isOnline = false;
				}
			} catch (OfflineException e) {
				e.printStackTrace();
				logger.error("Error logging in.", e);
				isOnline = false;
				showLoginError(loginDialog, e.getMessage());
			}
		} else {
			datastore = new OfflineDatastore();
			try {
				datastore.initialize();
				datastoreCallback = new DatastoreCallbacks();

				datastore.setResponseHandler(datastoreCallback);

				EventBus.getInstance().dispatch(new LoginStateEvent(null, null));
				disposeLoginDialog();
				// Offline sessions replace any earlier server status with a default UserStatus, so
				// the static status helpers work against that blank record.
				setUserStatus(new UserStatus());
			} catch (OfflineException e) {
				e.printStackTrace();
				logger.error("Error logging in.", e);
				isOnline = false;
				showLoginError(loginDialog, e.getMessage());
			}

		}

		return isOnline;
	}

	@SuppressWarnings("unused")
	private void setLoggedIn(boolean isLoggedIn) {
		this.loggedIn = isLoggedIn;
	}

	private void setScanEnabled(boolean enabled) {
		scanController.setEnabled(enabled);
	}

	/**
	 * Beeps, shakes the dialog and shows the message inside it; the three-argument overload below
	 * also passes a title.
	 */
	private void showLoginError(LoginDialog dialog, String errorMessage) {
		Toolkit.getDefaultToolkit().beep();
		DialogShaker shaker = new DialogShaker(dialog);
		shaker.start();

		dialog.showError(errorMessage);
	}

	private void showLoginError(LoginDialog dialog, String errorMessage, String errorTitle ) {
		Toolkit.getDefaultToolkit().beep();
		DialogShaker shaker = new DialogShaker(dialog);
		shaker.start();

		dialog.showError(errorMessage, errorTitle);
	}

	/**
	 * Shows a modal error box with the shared error title; used by DatastoreCallbacks.onError and
	 * by a failed signature lookup.
	 */
	private void showError(String errorMessage) {
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(null, errorMessage, ERROR_TITLE, JOptionPane.ERROR_MESSAGE, null);
	}

	protected void disposeLoginDialog() {
		loginDialog.dispose();
	}

	/**
	 *  Loads previous login credentials, falling back to the default user and server
	 *  when none could be read.
	 *  
	 * @return
	 */
	private LoginRecords loadSavedCredentials() {
		// loadCredentials may already have added entries when it returns false, so the defaults
		// (an empty password and port 5556) are added alongside them rather than replacing them.
		LoginRecords records = new LoginRecords();

		boolean loadSuccess = loadCredentials(records);

		if(!loadSuccess) {
			records.addLogin(new LoginRequest(DEFAULT_USERNAME, "")); //$NON-NLS-1$
			records.addServer(new ClientInfo(DEFAULT_SERVER, 5556)); //$NON-NLS-1$
		}

		return records;
	}

	private ClientInfo readFileEntry(ByteBuffer buffer) {
		ClientInfo clientInfo = new ClientInfo();
		// unpack encrypted host string.
		int fileSize = buffer.getInt(); 
		// The entry is an int length, that many encrypted host bytes and then an int port, and the
		// buffer moves past all of them. For example, a length of 12 consumes 4 + 12 + 4 = 20
		// bytes.
		byte[] hostBytes = new byte[fileSize];
		buffer.get(hostBytes);
		int port = buffer.getInt();


		
		clientInfo.setHost(new String(CryptoUtils.decrypt(hostBytes)));
		clientInfo.setPort(port);

		return clientInfo;
	}

	private LoginRequest readLoginEntry(ByteBuffer buffer) {
		LoginRequest loginRequest = new LoginRequest();

		// unpack encrypted bytes

		int fileSize = buffer.getInt(); 
		// The entry is an int length with the encrypted username bytes, then an int length with
		// the encrypted password bytes. A truncated file makes ByteBuffer.get throw
		// BufferUnderflowException, which the IOException handlers in loadCredentials do not
		// catch.
		byte[] usernameBytes = new byte[fileSize];
		buffer.get(usernameBytes);

		int passSize = buffer.getInt();
		byte[] passwordBytes = new byte[passSize];
		buffer.get(passwordBytes);

		loginRequest.setUsername(new String(CryptoUtils.decrypt(usernameBytes)));
		loginRequest.setPassword(new String(CryptoUtils.decrypt(passwordBytes)));

		return loginRequest; 
	}

	/**
	 * Builds the whole file in an auto-expanding buffer: every valid login first, then every
	 * server, each preceded by its tag, and then overwrites login.dat. Invalid logins are skipped,
	 * and the returned flag stays false.
	 */
	private boolean saveCredentials(LoginRecords loginRecords) {
		boolean isSaved = false;
		File file = new File(Controller.dataFilePath(LOGIN_FILE_NAME));
		FileOutputStream outputStream = null;

		org.apache.mina.common.ByteBuffer buffer = org.apache.mina.common.ByteBuffer.allocate(100);
		buffer.setAutoExpand(true);

		for(LoginRequest record : loginRecords.getLogins()) {
			if(record.isValid()) {

				buffer.putInt(USER_RECORD_TAG);

				String username = record.getUsername();
				String encryptedUsername = CryptoUtils.encrypt(username.getBytes());
				String password = record.getPassword();
				String encryptedPassword = CryptoUtils.encrypt(password.getBytes());

				// The length written is the encrypted string's character count, followed by its
				// bytes in the default charset; readLoginEntry reads back exactly that many bytes.
				buffer.putInt(encryptedUsername.length());
				buffer.put(encryptedUsername.getBytes());
				buffer.putInt(encryptedPassword.length());
				buffer.put(encryptedPassword.getBytes());
			}
		}
		
		for(ClientInfo serverInfo : loginRecords.getServers()) {
			String host = serverInfo.getHost();
			// Hosts go through encryptText, while usernames and passwords go through encrypt on
			// raw bytes; readFileEntry decrypts the stored bytes.
			String encryptedHost = CryptoUtils.encryptText(host);
			buffer.putInt(FILE_RECORD_TAG);
			buffer.putInt(encryptedHost.length());
			buffer.put(encryptedHost.getBytes());
			buffer.putInt(serverInfo.getPort());
		}
		
		try {
			outputStream = new FileOutputStream(file);
			FileChannel fileChannel = outputStream.getChannel();

			// flip sets the limit to the bytes written and the position to zero, so the channel
			// writes only the filled part of the buffer.
			buffer.flip();
			fileChannel.write(buffer.buf());

		} catch (FileNotFoundException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		} finally {

			try {
				if(outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				logger.error(e);
			}
		}
		return isSaved;
	}

	/**
	 * Reads the whole file into a buffer sized to its length and walks it tag by tag; an int
	 * matching neither tag is skipped and the next int is read. Returns true only when at least
	 * one valid login and at least one server were found, so two user entries with no server entry
	 * give false.
	 */
	private boolean loadCredentials(LoginRecords loginRecords) {
		boolean hasAtLeastOneValidLogin = false;
		boolean hasAtLeastOneServer = false;
		File file = new File(Controller.dataFilePath(LOGIN_FILE_NAME));
		FileInputStream fis = null;

		if(file.exists()) {			
			ByteBuffer buffer = ByteBuffer.allocate((int) file.length());

			try {
				fis = new FileInputStream(file);
				fis.getChannel().read(buffer);
				// Switches the buffer from filling to reading, starting at byte zero.
				buffer.flip();
				
				while(buffer.hasRemaining()) {	
					int tag = buffer.getInt();
					
					if(tag == USER_RECORD_TAG) {
						LoginRequest loginRequest = readLoginEntry(buffer);
	
						if(loginRequest.isValid()) {
							loginRecords.addLogin(loginRequest);
							hasAtLeastOneValidLogin = true;
						}
						
					} else if(tag == FILE_RECORD_TAG) {
						ClientInfo clientInfo = readFileEntry(buffer);
						
						loginRecords.addServer(clientInfo);
						hasAtLeastOneServer = true;
					}
					
				}

			} catch (FileNotFoundException e) {
				logger.error(e);
			} catch (IOException e) {
				logger.error(e);
			} finally {

				try {
					if(fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					logger.error(e);
				}
			}

		}		
		return hasAtLeastOneValidLogin && hasAtLeastOneServer;
	}

	public static void main(final String args[]) {
		// All startup, including the Controller constructor, runs on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				CommandLine commandLine = new CommandLine();
				try {
					// Declares the four options c, C, d and D; a failure here leads to an empty
					// startup hook and exit status 1.
					commandLine.setOptions(new String[] {"+c", "+C", "+D", "+d"});			 
				} catch (IllegalArgumentException e) {
					handleStartupFailure();
					System.exit(1);
				}

				String defaultConfigFile = LOCAL_CONFIG_PATH;


				// Set some system defaults, if we're on a Mac.
				if(IconUtils.isMacOs()) {
					// The system look and feel is used on macOS and Plastic XP elsewhere; a
					// failure is only printed, and startup goes on with the current look and feel.
					try {
						UIManager.setLookAndFeel(
								UIManager.getSystemLookAndFeelClassName());
					} catch (Exception e) {
						e.printStackTrace();
					}	
				} else {
					try {
						UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				//
				// Ok, actually load the command line parameters.
				//	  		
				try {
					// Any parse error, such as an unknown option or an option without its value,
					// ends the process with status 1.
					commandLine.parse(args);
				} catch (UnknownOptionException e) {
					handleStartupFailure();
					System.exit(1);
				} catch (MissingOptionValueException e) {
					handleStartupFailure();
					System.exit(1);
				} catch (CommandLineException e) {
					handleStartupFailure();
					System.exit(1);
				}

				// The lowercase option takes precedence over its uppercase form; when both are
				// missing, the config path falls back to the local config file and the scan root
				// to the operating system default.
				String configFile = commandLine.getOption("c", null); //$NON-NLS-1$
				if(configFile == null) {
					configFile = commandLine.getOption("C", defaultConfigFile); //$NON-NLS-1$
				}
				final String configFileName = configFile;  
				String rootPath = commandLine.getOption("d", null); //$NON-NLS-1$
				if(rootPath == null) {
					rootPath = commandLine.getOption("D", defaultDirectory()); //$NON-NLS-1$
				}

				new Controller(configFileName, rootPath);
			}
		});
	}

	/**
	 * Windows gives C:\, macOS gives /Users, and any other system gives /home.
	 */
	protected static String defaultDirectory() {
		String rootDirectory = null;

		if(IconUtils.isWindows()) {
			rootDirectory = WINDOWS_ROOT;
		} else if(IconUtils.isMacOs()) {
			rootDirectory = MAC_ROOT;
		} else {
			rootDirectory = LINUX_ROOT;
		}

		return rootDirectory;
	}

	/**
	 * Empty hook, so the startup failure paths in main only exit.
	 */
	protected static void handleStartupFailure() {
	}

	
	/**
	 * Each name subscribes this controller to one bus event type, and processEvent then chooses
	 * its branch by the event's class.
	 */
	private void registerEventListeners() {
		registerUpdateManagerJmx();

		EventBus.getInstance().addListener("GetExtendedInfoListEvent", this);
		EventBus.getInstance().addListener("ImageSelectedEvent", this);
		EventBus.getInstance().addListener("SaveKeyholeEvent", this);
		EventBus.getInstance().addListener("DeleteKeyholeContainer", this);
		EventBus.getInstance().addListener("SignatureEvent", this);
		EventBus.getInstance().addListener("ClearImageEvent", this);
		EventBus.getInstance().addListener("CreateImageNoteEvent", this);
		EventBus.getInstance().addListener("UpdateImageNoteEvent", this);
		EventBus.getInstance().addListener("DeleteImageNoteEvent", this);

		EventBus.getInstance().addListener("ImageSignatureEvent", this);
		EventBus.getInstance().addListener("ScanSubscriptionLocatorFinishedEvent", this);
		EventBus.getInstance().addListener("ScanSubscriptionFileLocatedEvent", this);
		EventBus.getInstance().addListener("ScanSubscriptionFileAnalyzedEvent", this);
		EventBus.getInstance().addListener("ScanSubscriptionImageAnalyzedEvent", this);
		EventBus.getInstance().addListener("ScanSubscriptionStartedEvent", this);

		EventBus.getInstance().addListener("ScanModeChangeEvent", this);
		EventBus.getInstance().addListener("StartScanMessageEvent", this);
		EventBus.getInstance().addListener("StartMultipleScanEvent", this);
		EventBus.getInstance().addListener("StopScanEvent", this);
		EventBus.getInstance().addListener("ExitEvent", this);
		EventBus.getInstance().addListener(SubmissionRecordEvent.EVENT_TYPE, this);
		EventBus.getInstance().addListener("CacheUpdateRequestEvent", this);
		EventBus.getInstance().addListener("CacheUsageRecordEvent", this);
		EventBus.getInstance().addListener("CacheStatusRequestEvent", this);
		EventBus.getInstance().addListener("CategoryChangedEvent", this);
		EventBus.getInstance().addListener("AddThumbnailEvent", this);

		EventBus.getInstance().addListener("SubmissionRecordDeletedEvent", this);
		EventBus.getInstance().addListener("MultipleImagesCategorizedEvent", this);
		EventBus.getInstance().addListener("DeleteImagesRequestEvent", this);
		EventBus.getInstance().addListener("ExtractImagesRequestEvent", this);
		EventBus.getInstance().addListener("DeleteImagesByCategoryEvent", this);
		EventBus.getInstance().addListener("PauseScanEvent", this);
		EventBus.getInstance().addListener("LoginMessage", this);
		EventBus.getInstance().addListener("LogoutMessage", this);
		EventBus.getInstance().addListener("ResetImageSizeEvent", this);
		
	}

	/**
	 * Returns null if the canonical path cannot be resolved; only the configuration error message
	 * uses it.
	 */
	private static String currentDirectoryPath() {
		File directory = new File(".");
		String currentDir = null;
		try {
			currentDir = directory.getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return currentDir;
	}
	

	/**
	 * One instanceof chain in which the first matching branch wins, so a subclass must be tested
	 * before its parent type. Most branches either call the datastore, which is null-checked and
	 * logged, or update mainWindow.
	 */
	@Override
	public void processEvent(AppEvent evt) {

		if( evt instanceof AddThumbnailEvent ) {
			AddThumbnailEvent addThumbnailEvent = (AddThumbnailEvent) evt;
			mainWindow.updateThumbnailAt(addThumbnailEvent.getIndex(), addThumbnailEvent.getImage());
		} else if( evt instanceof ScanModeChangeEvent ) {
			// Notify scan controller
			setScanEnabled(((ScanModeChangeEvent) evt).getScanMode());
		} else if( evt instanceof ScanSubscriptionLocatorFinished ) {
			ScanSubscriptionLocatorFinished startScanEvent = (ScanSubscriptionLocatorFinished)evt;
			// The locator is done: the window shows the total count, and the scan mode goes to -1.
			mainWindow.updateScanStatus(startScanEvent.getTotalCount(),
					startScanEvent.getPath());
			setScanMode(-1);
		} else if( evt instanceof ScanSubscriptionFileLocated ) {
			logger.debug("FileLocated: " + ((ScanSubscriptionFileLocated)evt).getFilename());
			ScanSubscriptionFileLocated file = (ScanSubscriptionFileLocated)evt;
			mainWindow.updateScanStatus(file.getCount(), file.getFilename());
		} else if( evt instanceof ScanSubscriptionImageAnalyzed ) {
			logger.debug("ImageLocated: " + ((ScanSubscriptionImageAnalyzed)evt).getFilename() );

			mainWindow.hideProgress();

		} else if( evt instanceof ScanSubscriptionFileAnalyzed ) {
			mainWindow.clearStatus();
		} else if( evt instanceof ScanSubscriptionStarted) {
			setScanMode( ((ScanSubscriptionStarted) evt).getScanMode());
		} else if(evt instanceof ExitEvent){
			// The datastore is closed before the window exits the application; a null datastore is
			// skipped.
			if(datastore != null) {
				datastore.close();
			}
			mainWindow.exitApplication();
		} else if( evt instanceof SubmissionRecordEvent) {
			// FAMILY records are kept locally by ImageSubmissionManager, so they are deleted there
			// and the window refreshes only if that delete succeeds; other categories are deleted
			// through the datastore.
			SubmissionRecord submissionRecord = ((SubmissionRecordEvent) evt).getSubmissionRecord();

			if(submissionRecord.getCategory().equals(Category.FAMILY)) {

				if(ImageSubmissionManager.getInstance().deleteSubmission(submissionRecord)) {

					mainWindow.showSubmission(submissionRecord);
				}
			} else {
				if(datastore != null) {
					try {
						datastore.deleteSubmission(submissionRecord);
					} catch (OfflineException e) {
						logger.error("Error deleting submission: ", e);
					}
				} else {
					logger.error("Submission Delete Requested, but no datastore interface initialized.");
				}
			} 
		} else if (evt instanceof CacheUsageRecordEvent) {
			// Not handled here.
		} else if (evt instanceof CacheStatusRequestEvent) {
			// Not handled here.
		} else if(evt instanceof CacheUpdateRequestEvent) {
			// A null description is ignored without any log entry.
			CacheDescriptionRecord cacheUpdateRequest = ((CacheUpdateRequestEvent)evt).getCacheDescription();

			if(cacheUpdateRequest != null) {				
				if(datastore != null) {
					try {
						datastore.requestCacheUpdate(cacheUpdateRequest);
					} catch (OfflineException e) {
						logger.error("Error requesting cache updates. ", e);
					}
				} else {
					logger.error("Cache Update requested, but datastore interface not initialized.");
				}
			} 
		} else if( evt instanceof ImageSelectedEvent) {
			ImageSubmission selectedImage = ((ImageSelectedEvent) evt).getImage();

			setCurrentImage(selectedImage);

			mainWindow.refreshImage(selectedImage);			
		} else if( evt instanceof ClearImageEvent) {
			setCurrentImage(null);

			mainWindow.refreshImage(null);	
		} else if (evt instanceof CreateNoteEvent) {
			// The three note events all act on the currently selected image, so selection must
			// come before them.
			ImageNote newNote = ((NoteEvent)evt).getNote();
			submitNote(getCurrentImage(), newNote);
		} else if (evt instanceof UpdateNoteEvent) {
			ImageNote updateNote = ((NoteEvent)evt).getNote();
			updateNote(getCurrentImage(), updateNote);
		} else if (evt instanceof DeleteNoteEvent) {
			ImageNote deleteNote = ((NoteEvent)evt).getNote();
			deleteNote(getCurrentImage(), deleteNote);

		} else if (evt instanceof DeleteImagesByCategoryEvent) {
			DeleteImagesByCategoryEvent event = (DeleteImagesByCategoryEvent) evt;

			// The category name from the event's id is shown in the prompt; only a Yes answer
			// passes the id on to the window.
			if(JOptionPane.showConfirmDialog(
					null, 
					messages.getMessage("Controller.deleteAll.confirm",
							Category.getCategory(event.getCategoryId()).getCategoryName()),
							DELETE_PROMPT,
							JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				mainWindow.setThumbnailSize(event.getCategoryId());
			}

		} else if (evt instanceof ExtractImagesRequestEvent) {
			// Walks the images with one chooser. Example with 3 images: approving the first and
			// answering Yes to save-all sets showing to false, so images 2 and 3 skip the dialog
			// and use the chooser's selected file; cancelling image 1 and answering Yes to
			// cancel-all returns at once, with nothing queued.
			ExtractImagesRequestEvent event = (ExtractImagesRequestEvent) evt;
			boolean showing = true;
			ImagePreviewFileChooser chooser = new ImagePreviewFileChooser();

			// itemCount is compared with getImageCount, so the save-all and cancel-all prompts
			// appear only while more images remain; on the last image, cancel just skips it.
			int itemCount = 0;
			for(ImageSubmission record : event.getImages()) {
				itemCount++;

				String directory = directoryFor(record.getMimeType());
				chooser.setDirectory(directory);
				chooser.setItem(record);

				// Check to see if we're supposed to show the dialog
				if(showing) {
					int selection = chooser.showSaveDialog(null);

					if(selection == JFileChooser.APPROVE_OPTION) {

						// Check to see if we have more images to save
						if( itemCount < event.getImageCount() ) {
							// Ask if user wants to save the remaining images in the set
							if(JOptionPane.showConfirmDialog(
									null, 
									SAVE_ALL_MESSAGE,
									SAVE_ALL_TITLE,
									JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

								// It is YES,  bypass dialog
								showing = false;
							} else {
								showing = true;
							}
						}
					} else if ( selection == JFileChooser.CANCEL_OPTION && itemCount < event.getImageCount() ) {
						// Ask if user wants to cancel the remaining images in the set
						if(JOptionPane.showConfirmDialog(
								null, 
								CANCEL_ALL_MESSAGE,
								CANCEL_ALL_TITLE,
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

							// It's YES, cancel everything
							return;
						}

						// Skip this one, continue to show dialog
						continue;
					} else {
						// Nothing was chosen for this image
						continue;
					}
				}

				// The chosen file's parent folder becomes the remembered directory for that media
				// type, so the next extraction starts there.
				File selectedFile = chooser.getSelectedFile();

				// set last used path
				setDirectoryFor(record.getMimeType(), selectedFile.getParentFile());

				// The copy runs later on the extraction queue's thread, not on the thread handling
				// this event.
				extractPool.enqueue(new ExtractRequest(selectedFile, record));
			}

		} else if (evt instanceof DeleteImagesRequestEvent) {
			DeleteImagesRequestEvent event = (DeleteImagesRequestEvent) evt;

			if(JOptionPane.showConfirmDialog(
					null, 
					messages.getMessage("Controller.delete.confirm", event.getImageCount()),
					DELETE_PROMPT,
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

				// The callback refreshes each deleted item in the window and then applies the set
				// of categories that were deleted.
				DeleteImageHandler deleter = new DeleteImageHandler(new DeleteCallback() {

					@Override
					public void onItemsDeleted(List<ImageSubmission> deletedItems, Set<String> deletedByCategory) {
						for(ImageSubmission item : deletedItems) {
							getMainWindow().onImageChanged(item);
						}

						getMainWindow().setThumbnailFilter(deletedByCategory);

					}

				});

				deleter.deleteItems(event.getImages());
			}
		} else if (evt instanceof MultipleImagesCategorizedEvent) {
			MultipleImagesCategorizedEvent event = (MultipleImagesCategorizedEvent) evt;

			List<ImageSubmission> records = event.getImages();
			Category category = event.getCategory();

			// Each image is submitted separately with the same category through submitImage.
			for (ImageSubmission record: records) {
				submitImage(record, category);
			}

		} else if( evt instanceof ResetImageSizeEvent) {
			mainWindow.resetImageView();
			
		} else if( evt instanceof SignatureEvent) {

			// A failed lookup shows an error and dispatches a StopScanRequest for the current
			// mode, which this controller also handles; with no datastore, nothing happens.
			logger.debug("SigEvent: " + ((SignatureEvent)evt).getImage().getFilename());

			if( datastore != null) {    			
				try {
					datastore.lookupSignature(((SignatureEvent) evt).getImage());
				} catch (OfflineException oe) {   
					showError(oe.getMessage());
					EventBus.getInstance().dispatch(new StopScanRequest(this.getScanMode()));   			
					logger.info("Error looking up image.",oe);
				}
			}
		} else if (evt instanceof GetExtendedInfoListEvent) {
			List<ImageSubmission> records = ((GetExtendedInfoListEvent) evt).getImageInfos();

			if(records != null) {
				if(datastore != null) {
					// The try wraps the whole loop, so the first failed request ends it and later
					// images get no request.
					try {
						for( ImageSubmission currentRecord : records) {
							logger.debug("GetExtendedImageInfoEvent: " + currentRecord.getFilename());
							datastore.requestExtendedInfo(currentRecord);
						}

					} catch (OfflineException e) {
						logger.error("Error requesting extended image info. ", e);
					}
				} else {
					logger.error("Image Info requested, but datastore interface not initialized.");
				}    			
			}
		} else if( evt instanceof QueryReturnedEvent ) {

			// Results that arrive after a stop, or before any scan start, are dropped before
			// anything is stored or shown.
			if(!isScanning2()) {
				logger.debug("isScanning() == false.  Returning.");
				return;
			}

			ImageSubmission record = ((QueryReturnedEvent)evt).getImage();

			if(datastore != null) {
				datastore.addImage(record);
			}			

			// Queue Thumbnail Request
			ThumbnailCache.getInstance().queueThumbnail(((QueryReturnedEvent)evt).getImage());

			logger.debug("QueryReturned: " + record.getFilename());

			mainWindow.onImageStarted(record);

			// While the scan controller is active, every path below ends in resume; when a filter
			// match opens the prompt, resume waits for the user's answer.
			if(isScanActive() ) {

				// Check to see if we need to call a filter prompt
				if(categoryFilter != 0) {
					// Check to see if we match

					if(matchesCategoryFilter(record)) {
						// Pop up the dialog
						offlineDialog = new MessageDialog(
								getMainWindow(),			
								MATCH_FOUND_MESSAGE,
								MATCH_FOUND_TITLE,
								new AbstractAction(YES_LABEL){
									@Override
									public void actionPerformed(ActionEvent e) {								
										scanController.resume();
										closeOfflineDialog();
									}
								},
								new AbstractAction(NO_LABEL){
									@Override
									public void actionPerformed(ActionEvent e) {								
										setScanning(false);
										agent.stopScan(getScanMode());
										scanController.resume();									
										closeOfflineDialog();
									}			
								}
						);

						offlineDialog.setVisible(true);
					} else {
						scanController.resume();
					}
				} else {
					scanController.resume();
				}
			}
		} else if (evt instanceof SaveKeyholeEvent) {

			KeyholeContainer container = ((SaveKeyholeEvent) evt).getContainer();
			// Keyhole save, update and delete act on the currently selected image.
			submitKeyhole(getCurrentImage(), container);
		} else if (evt instanceof DeleteKeyholeContainerEvent) {

			KeyholeContainer container = ((DeleteKeyholeContainerEvent) evt).getContainer();
			deleteKeyhole(getCurrentImage(), container);
		} else if (evt instanceof UpdateKeyholeContainerEvent) {

			KeyholeContainer container = ((UpdateKeyholeContainerEvent) evt).getContainer();
			updateKeyhole(getCurrentImage(), container);
		} else if (evt instanceof DeleteKeyholeContainerEvent) {

			KeyholeContainer container = ((DeleteKeyholeContainerEvent) evt).getContainer();
			deleteKeyhole(getCurrentImage(), container);
		} else if (evt instanceof CategoryChangedEvent ) {
			if(this.getMainWindow() != null) {
				this.getMainWindow().refreshComponents();
			}
		} else if( evt instanceof StartPathScanRequest ){
			// Resets the scanning state first, then stores this request's category filter; a roots
			// scan leaves the previous filter in place.
			resetScanState();
			
			String filename = ((StartPathScanRequest) evt).getPath();
			setCategoryFilter(((StartPathScanRequest) evt).getCategoryFilter());

			// Push next file on queue
			EventBus.getInstance().dispatch(new ScanPathEvent(filename));
		} else if( evt instanceof StartRootsScanRequest ) {
			// Clear scan state
			resetScanState();
			
			List<String> canonicalFiles = ((StartRootsScanRequest) evt).getRoots();

			EventBus.getInstance().dispatch(new ScanRootsEvent(canonicalFiles));

		} else if( evt instanceof ScanPauseRequest ) {
			mainWindow.setStatusBusy( ((ScanPauseRequest)evt).isPaused() );
		} else if( evt instanceof StopScanRequest ) {
			// Dispatches ScanStoppedEvent with the request's mode, then resumes the controller, so
			// a scan paused at a match prompt does not stay paused.
			logger.debug("StopScanEvent received");
			setScanning(false);
			EventBus.getInstance().dispatch(new ScanStoppedEvent(((StopScanRequest)evt).getScanMode()));

			scanController.resume();
		} else if( evt instanceof SubmissionRecordDeletedEvent) {
			SubmissionRecordDeletedEvent event = (SubmissionRecordDeletedEvent) evt;
			// The window receives the image and its record, and the locally cached submission for
			// that signature's SHA-1 is dropped.
			mainWindow.addSubmission(event.getImage(), event.getSubmissionRecord());

			// Remove cached submission
			ImageSubmissionManager.getInstance().removeSignature(event.getSubmissionRecord().getSignature().getSha1());
		} else if( evt instanceof LoginMessageEvent) {
			// Opens the login dialog again; it is modal, so event handling waits here until it
			// closes.
			showLoginDialog();
		} else if (evt instanceof LogoutMessageEvent) {
			logout();
		}

	} 	

	/**
	 * Starts a new scan: scanning becomes true (which also resets the scan controller), the window
	 * finishes its previous state, the thumbnail cache resets with -1, and keyholes are cleared.
	 */
	private void resetScanState() {
		setScanning(true);
		
		mainWindow.onDone();

		ThumbnailCache.getInstance().resetCache(-1);

	    mainWindow.clearKeyholes();
	}

	/**
	 * Only video and image MIME types are remembered; a trailing separator is added to match the
	 * form initDataDirectories uses.
	 */
	private void setDirectoryFor(String mimeType, File file) {
		String fileSeparator = System.getProperty("file.separator");
		
		if(DefaultFileClassifier.isVideo(mimeType)) {
			videoDirectory = file.getPath() + fileSeparator;
		} else if(DefaultFileClassifier.isImage(mimeType)) {
			imageDirectory = file.getPath() + fileSeparator;
		}
	}

	/**
	 * Video types map to the video folder and image types to the image folder; any other type
	 * falls back to the data directory. Any of these can be null when the data-directory property
	 * is unset.
	 */
	private String directoryFor(String mimeType) {
		String extractDir = dataDirectory;
		
		if(DefaultFileClassifier.isVideo(mimeType)) {
			extractDir = videoDirectory;
		} else if(DefaultFileClassifier.isImage(mimeType)) {
			extractDir = imageDirectory;
		}
		
		return extractDir;		
	}

	/**
	 * Pairs a destination file with the record to copy; queued on extractPool and consumed by
	 * copyImageTo.
	 */
	private static class ExtractRequest {
		private File file;
		private ImageSubmission record;

		public ExtractRequest(File file, ImageSubmission record) {
			this.setFile(file);
			this.setRecord(record);
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public ImageSubmission getRecord() {
			return record;
		}

		public void setRecord(ImageSubmission record) {
			this.record = record;
		}
	}


	/**
	 * Safe to call when no prompt was built, because the null check skips it.
	 */
	protected void closeOfflineDialog() {
		if(offlineDialog != null) {
			offlineDialog.dispose();
		}	
	}

	private void setCategoryFilter(int filterCode) {
		this.categoryFilter = filterCode;
	}

	/**
	 * Tests every submission record against each set bit below Category.getNumCategories, so
	 * higher bits are ignored. For example, filter 6 sets bits 1 and 2; a record matching id 2
	 * fails at i=1 and matches at i=2. The break leaves only the inner loop, and the result stays
	 * true.
	 */
	private boolean matchesCategoryFilter(ImageSubmission evt) {
		boolean isMatch = false;
		if (categoryFilter != 0 ) {
			// Iterate thru user submission categories
			List<SubmissionRecord> records = evt.getSubmissionRecords();

			for(SubmissionRecord record : records) {

				// Match any for now
				for(int i = 0; i < Category.getNumCategories(); i++) {
					// Isolates bit i; a non-zero value means category id i is part of the filter.
					int category = categoryFilter & (1 << i);

					if(category != 0) {
						if(record.matchesCategoryId(i)) {
							isMatch = true;

							break;
						}
					}
				}
			}
		}

		return isMatch;
	}

	private boolean isScanActive() {
		return scanController.isActive();
	}

	/**
	 * The image must carry a signature match, because the container's image id is taken from that
	 * signature before the container is wrapped and sent.
	 */
	private void submitKeyhole(ImageSubmission image, KeyholeContainer container) {
		container.setImageId(image.getSignatureMatch().getSignature().getId());

		KeyholeContainerData removeContainer = new KeyholeContainerData(container);

		if(datastore != null) {
			try {
				datastore.saveKeyhole(removeContainer, image);
			} catch (OfflineException e) {
				logger.error("Error requesting keyhole save. ", e);
			}
		} else {
			logger.error("Keyhole save requested, but datastore interface not initialized.");
		}  
	}

	private void updateKeyhole(ImageSubmission image, KeyholeContainer container) {
		// The container is marked for update before it is wrapped, so the data object carries that
		// state; delete below follows the same pattern.
		container.doUpdateKeyhole();

		KeyholeContainerData removeContainer = new KeyholeContainerData(container);

		if(datastore != null) {
			try {
				datastore.updateKeyhole(removeContainer, image);
			} catch (OfflineException e) {
				logger.error("Error requesting keyholes update. ", e);
			}
		} else {
			logger.error("Keyhole update requested, but datastore interface not initialized.");
		}
	}

	private void deleteKeyhole(ImageSubmission image, KeyholeContainer container) {
		container.doDeleteKeyhole();

		KeyholeContainerData removeContainer = new KeyholeContainerData(container);

		if(datastore != null) {
			try {
				datastore.deleteKeyhole(removeContainer, image);
			} catch (OfflineException e) {
				logger.error("Error requesting keyholes delete. ", e);
			}
		} else {
			logger.error("Keyhole delete requested, but datastore interface not initialized.");
		}
	}

	private void deleteNote(ImageSubmission image, ImageNote evt) {
		// The note is marked deleted before it goes to the datastore; update and submit follow the
		// same pattern, and submit also sets the image id from the signature.
		evt.doDeleteNote();

		if(datastore != null) {
			try {
				datastore.deleteNote(evt, image);
			} catch (OfflineException e) {
				logger.error("Error requesting note deletion. ", e);
			}
		} else {
			logger.error("Note deletion requested, but datastore interface not initialized.");
		}
	}

	private void updateNote(ImageSubmission image, ImageNote evt) {
		evt.doUpdateNote();

		if(datastore != null) {
			try {
				datastore.updateNote(evt, image);
			} catch (OfflineException e) {
				logger.error("Error requesting notes update. ", e);
			}
		} else {
			logger.error("Update Notes requested, but datastore interface not initialized.");
		}
	}

	private void submitNote(ImageSubmission image, ImageNote evt) {

		evt.setImageId(image.getSignatureMatch().getSignature().getId());

		if(datastore != null) {
			try {
				datastore.submitNote(evt, image);
			} catch (OfflineException e) {
				logger.error("Error requesting notes submission. ", e);
			}
		} else {
			logger.error("Submit Notes requested, but datastore interface not initialized.");
		}

	}

	public ImageSubmission getCurrentImage() {
		return currentImage;
	}

	public void setCurrentImage(ImageSubmission currentImage) {
		this.currentImage = currentImage;
	}

	private DockingWindowsFrame getMainWindow() {
		return mainWindow;
	}

	
	/**
	 * The busy flag is cleared whenever submitImageRecord returns true, which depends only on
	 * non-null arguments and not on whether the datastore call succeeded.
	 */
	private void submitImage(ImageSubmission imageSubmission, Category categorySelection) {

		if(submitImageRecord(categorySelection, imageSubmission, getUserStatus())) {
			getMainWindow().setSubmitBusy(false);
		}     		  
	}
	
	private boolean submitImageRecord(Category categoryId, ImageSubmission record, UserStatus userStatus) {
		boolean isSubmitted = false;

		if(record != null && categoryId != null) {
    		// Looks for an existing record by this user; a copy with the new category is sent if
    		// found, otherwise a new record is built from the image's signature. userStatus must
    		// be non-null here.
    		SubmissionRecord userAssignedRecord = record.findExistingSubmission(userStatus.getId());

    		SubmissionRecord submissionRecord;

    		// Check to see if record exists
    		if(userAssignedRecord == null) {
    			// create a new one
    			submissionRecord = new SubmissionRecord(record.getSignatureMatch().getSignature(), userStatus.getId(), categoryId);
    		} else {
    			// clone existing
    			submissionRecord = userAssignedRecord.clone();
    			submissionRecord.setCategory(categoryId);
    		}

    		// FAMILY records stay local: once the manager accepts one, it gets submission id -1L
    		// and the current date, and the window is told at once. Other categories complete
    		// later through DatastoreCallbacks.onSubmission.
    		if(categoryId.equals(Category.FAMILY)) {
    			if(ImageSubmissionManager.getInstance().addSubmission(submissionRecord)) {
    				submissionRecord.setSubmissionId(-1L);

    				record.setImageId(submissionRecord.getImageId());

    				submissionRecord.setSubmittedDate(new Date());
    				
    				getMainWindow().onSubmissionCompleted(record, submissionRecord);
    			}
    		} else {
    			if(datastore != null) {
    				try {
    					datastore.submitImage(submissionRecord, record);
    				} catch (OfflineException e) {
    					logger.error("Error submitting image. ", e);
    				}
    			} else {
    				logger.error("Image submission requested, but datastore interface not initialized.");
    			}     		
    		}
    		
    		
    		isSubmitted = true;

    	}


		return isSubmitted;
	}

	/**
	 * GUI AppEvent Callback Mechanism
	 *
	 */
	public class DatastoreCallbacks extends ResponseListener {

		@Override
		public void onError(int command, int error, String message) {
			// Only the message text is shown; the command and error codes are not used.
			showError(message);
		}

		@Override
		public void onUserStatus(UserStatus status) {
			Controller.setUserStatus(status);
		}

		@Override
		public void onMatchingSignature(MatchingSignature match) {
			EventBus.getInstance().dispatch(new MatchingSignatureEvent(match));
		}

		@Override
		public void onDebugPing() {
			logger.debug("ByteMe");
		}

		@Override
		public void onSubmission(SubmissionRecord record, ImageSubmission submissionEvent) {
			// Only CHILD, EXPLICIT and SAFE raise a counter; other categories still reach the
			// window.
			if(record.getCategory().equals(Category.CHILD)) {
				childCount++;
			} else if (record.getCategory().equals(Category.EXPLICIT)) {
				explicitCount++;
			} else if (record.getCategory().equals(Category.SAFE)) {
				safeCount++;
			}
			
			getMainWindow().onSubmissionCompleted(submissionEvent, record);
		}

		@Override
		public void onKeyhole(KeyholeContainer record) {
			getMainWindow().onKeyholeAdded(record);
		}

		@Override
		public void onDone() {
		}

		@Override
		public void onKeyholeUpdate(KeyholeContainer record) {
			// Clears and re-adds the container, so the window replaces its old entry with the
			// updated one.
			getMainWindow().onKeyholeCleared(record);
			getMainWindow().onKeyholeAdded(record);
		}

		@Override
		public void onNoteUpdate(ImageNote record) {
			getMainWindow().onNoteAdded(record);
		}

		@Override
		public void onNoteSubmit(ImageNote record) {
			getMainWindow().onNoteDeleted(record);
		}

		@Override
		public void onNoteDelete(ImageNote record) {
			getMainWindow().onNoteChanged(record);
		}

		@Override
		public void onCacheUpdate(CacheUpdate record) {
			// Datastore responses are relayed as bus events, so other listeners can react without
			// holding the datastore.
			EventBus.getInstance().dispatch(new CacheUpdateEvent(record));
		}

		@Override
		public void onCacheNumbers(CacheNumbersAvailable record) {
			int childCount = record.getAvailableChildPornHashesCount();
			int safeCount = record.getAvailableSafeHashesCount();

			if(childCount <= 0 && safeCount > 0) {
			}
		}


		@Override
		public void onEmpty() {
			EventBus.getInstance().dispatch(new EmptyResultEvent());		
		}

		@Override
		public void onImageRecord(ImageSubmission imageSubmission) {
			getMainWindow().onImageSelected(imageSubmission);
		}

		@Override
		public void onSubmissionDelete(SubmissionRecord submissionRecord) {
			getMainWindow().showSubmission(submissionRecord);
		}

	}

	//
	// Static methods
	//

	public static UserStatus getUserStatus() {
		// Null until a status is stored through onUserStatus or an offline login.
		return userStatus;
	}

	public static void setUserStatus(UserStatus userStatus) {
		Controller.userStatus = userStatus;
	}

	/**
	 * False when no status is set; otherwise true when the submitter id equals the current user's
	 * id, or when the user is an admin.
	 */
	public static boolean isOwnerOrAdmin(Submitter submission) {
		boolean ownerOrAdmin = false;

		if(userStatus != null) {
			ownerOrAdmin = submission.getId() == Controller.userStatus.getId() || Controller.userStatus.isAdmin();
		}

		return ownerOrAdmin;
	}

	public int getScanMode() {		
		return scanMode;
	}

	public void setScanMode(int scanMode) {
		this.scanMode = scanMode;
	}

	private boolean isScanning2() {
		return scanning;
	}

	/**
	 * Every change also resets the scan controller, on both start and stop.
	 */
	private void setScanning(boolean scanning) {
		this.scanning = scanning;
		scanController.reset();
	}

	public static boolean isAdminUser() {
		boolean isAdmin = false;

		if(Controller.userStatus != null) {
			isAdmin = Controller.userStatus.isAdmin();
		}

		return isAdmin;
	}

	public static boolean isCurrentUser(int id) {
		// Dereferences the status without a null check, so it needs a status set by login first.
		return Controller.userStatus.getId() == id;
	}

	public static ScaledFilter getScaledFilter() {
		return scaledFilter;
	}

	public static void setScaledFilter(ScaledFilter scaledFilter) {
		Controller.scaledFilter = scaledFilter;
	}

	public static int getSafeCount() {
		return safeCount;
	}

	public static int getExplicitCount() {
		return explicitCount;
	}

	public static int getChildCount() {
		return childCount;
	}

	/**
	 * Instance accessor over the static record, so every Controller sees the same license.
	 */
	public LicenseRecord getLicenseRecord() {
		return licenseRecord;
	}

	public static void setLicenseRecord(LicenseRecord licenseRecord) {
		Controller.licenseRecord = licenseRecord;
	}

	public static boolean isTestBuild() {
		boolean isTestBuild = false;
		return isTestBuild;
	}

	/**
	 * Cache-backed items are streamed from their cache record; all others are copied from their
	 * file on disk. Both copy one byte at a time and overwrite the destination.
	 */
	protected void copyImageTo(File extractPath, ImageSubmission imageSubmission) throws IOException {
		if(imageSubmission instanceof CacheRecordItem) {
			InputStream inputStream = ((CacheRecordItem) imageSubmission) .getCacheRecord().openStream();
			FileOutputStream outputStream = new FileOutputStream(extractPath);

			int n;
			while((n = inputStream.read()) != -1){
				outputStream.write(n);
			}
			outputStream.close();
		} else {
			copyFile(new File(imageSubmission.getFullFilename()), extractPath);

		}
	}

	public void copyFile(File in, File out)  throws IOException
	{                
		// Byte streams keep binary image and video data intact
		FileInputStream inFile = new FileInputStream(in);                     
		FileOutputStream outFile = new FileOutputStream(out);
		int c;

		while ((c = inFile.read()) != -1)
			outFile.write(c);

		inFile.close();
		outFile.close();
	}

	public static String getDataDirectory() {
		return dataDirectory;
	}
}
