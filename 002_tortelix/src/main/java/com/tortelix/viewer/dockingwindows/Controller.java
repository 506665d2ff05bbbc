/*
 * Starts the desktop viewer and then drives it from event-bus events. main parses the command-line
 * options on the Swing event thread and builds a Controller. Its constructor sets up data
 * directories, the error log, locale, configuration, the extract pool, bus subscriptions, license
 * state and the main window, then logs in from the options or through a dialog. After that,
 * processEvent routes each delivered event to the GUI, to the manager connection held in
 * datastore, or to the scan gate that holds and releases the scan. Connection, user status,
 * license, scanning flag, category and session counters sit in static fields that other classes
 * read through static getters. The inner ManagerCallbacks turns manager replies into GUI calls and
 * further bus events.
 */
package com.tortelix.viewer.dockingwindows;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.tortelix.events.scan.ImageLocatedEvent;
import com.tortelix.events.scan.ScanModeChangedEvent;
import com.tortelix.events.scan.CrawlStateEvent;
import com.tortelix.events.scan.ProgressEvent;
import com.tortelix.events.scan.ScanCategoryStartedEvent;
import com.tortelix.events.scan.StopScanRequest;
import com.tortelix.events.scan.MultipleScanEvent;
import com.tortelix.events.scan.FileLocatedEvent;
import com.tortelix.events.scan.ScanSubscriptionStoppedEvent;
import com.tortelix.events.scan.ScanFailedEvent;
import com.tortelix.events.scan.ScanFinishedEvent;
import com.tortelix.events.scan.ScanStartedEvent;
import com.tortelix.events.SubscriptionEvent2;
import com.tortelix.events.CacheUpdateEvent;
import com.tortelix.events.LoginEvent;
import com.tortelix.events.SignatureLookupEvent;
import com.tortelix.events.MatchingSignatureEvent;
import com.tortelix.events.QueryReturnedEvent;
import com.tortelix.events.CacheUpdateRequest;
import com.tortelix.events.SubscriptionEvent;
import com.tortelix.events.ImageDeletedEvent;
import com.tortelix.events.ScanPauseRequest;
import com.tortelix.agent.AgentController;
import com.tortelix.agent.config.AgentConfig;
import com.tortelix.agent.config.AnalyzerDescription;
import com.tortelix.alerts.AlertStorage;
import com.tortelix.cache.CacheDescriptionRecord;
import com.tortelix.cachemanager.CacheManager;
import com.tortelix.common.ImageClassifierConfig;
import com.tortelix.common.KeywordConfiguration;
import com.tortelix.common.DatastoreException;
import com.tortelix.common.MimeTypes;
import com.tortelix.common.StatusListener;
import com.tortelix.common.ArgumentParser;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.common.StringCodec;
import com.tortelix.common.StatusLog;
import com.tortelix.common.ArgumentException;
import com.tortelix.common.UsageException;
import com.tortelix.common.ResourceLoader;
import com.tortelix.common.ConfigurationException;
import com.tortelix.crawl.events.CrawlStatusEvent;
import com.tortelix.crawl.stats.ProcessingStats;
import com.tortelix.datastore.ManagerCallbacks2;
import com.tortelix.datastore.ManagerCallbackBase;
import com.tortelix.datastore.ManagerConnection;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventListener;
import com.tortelix.eventbus.EventBus;
import com.tortelix.fileclassifier.DefaultFileClassifier;
import com.tortelix.license.LicenseInfo;
import com.tortelix.jmx.JMXManager;
import com.tortelix.jmx.SRJMXHelper;
import com.tortelix.jmx.prioritypool.PriorityPoolStatus;
import com.tortelix.managerconnection.ManagerConnectionImpl;
import com.tortelix.model.AppContext;
import com.tortelix.scan.CachedFileEntry;
import com.tortelix.scan.ScanResult;
import com.tortelix.model.ServerAddress;
import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.protocol.requests.KeyholeContainerData;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.CacheNumbersAvailable;
import com.tortelix.protocol.responses.CacheUpdate;
import com.tortelix.protocol.responses.ClientAlert;
import com.tortelix.protocol.responses.MatchingSignature;
import com.tortelix.protocol.responses.SeedCategorizationResponse;
import com.tortelix.protocol.responses.SeedLookupResponse;
import com.tortelix.protocol.responses.Submitter;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.Config;
import com.tortelix.viewer.ClassifierParametersDialog;
import com.tortelix.viewer.ConfigLoader;
import com.tortelix.viewer.ImagePreviewFileChooser;
import com.tortelix.viewer.thumbnail2.ThumbnailCache;
import com.tortelix.viewer.events.ImageNoteEvent;
import com.tortelix.viewer.events.CategoryChangedEvent;
import com.tortelix.viewer.events.DeleteImagesByCategoryEvent;
import com.tortelix.viewer.events.ExtractImagesRequestEvent;
import com.tortelix.viewer.events.GetNextSeedEvent;
import com.tortelix.viewer.events.UpdateKeyholeContainerEvent;
import com.tortelix.viewer.events.LookupSeedEvent;
import com.tortelix.viewer.events.KeywordsRetrievedEvent;
import com.tortelix.viewer.events.DeleteKeyholeContainerEvent;
import com.tortelix.viewer.events.CrawlSeedRetrievedEvent;
import com.tortelix.viewer.events.CategorizeSeedEvent;
import com.tortelix.viewer.events.CreateImageNoteEvent;
import com.tortelix.viewer.events.GetExtendedInfoListEvent;
import com.tortelix.viewer.events.CategoryChangeCompletedEvent;
import com.tortelix.viewer.events.SelectedImageEvent;
import com.tortelix.viewer.events.ChangeFilterCriteriaEvent;
import com.tortelix.viewer.events.MultipleImagesCategorizedEvent;
import com.tortelix.viewer.events.MimeTypesRequestEvent;
import com.tortelix.viewer.events.UpdateImageNoteEvent;
import com.tortelix.viewer.events.ExitEvent;
import com.tortelix.viewer.events.LogoutMessage;
import com.tortelix.viewer.events.SaveKeyholeEvent;
import com.tortelix.viewer.events.SeedCategorizedEvent;
import com.tortelix.viewer.events.SubmissionRecordEvent;
import com.tortelix.viewer.events.ClearAllEvent;
import com.tortelix.viewer.events.MimeTypesResponseEvent;
import com.tortelix.viewer.events.DeleteImageNoteEvent;
import com.tortelix.viewer.events.ResetImageSizeEvent;
import com.tortelix.viewer.events.AddThumbnailEvent;
import com.tortelix.viewer.events.ScanModeChangeEvent;
import com.tortelix.viewer.events.ClearImageEvent;
import com.tortelix.viewer.events.LoginMessage;
import com.tortelix.viewer.events.SubmissionRecordDeletedEvent;
import com.tortelix.viewer.events.DeleteImagesRequestEvent;
import com.tortelix.viewer.splash.SplashWindow;
import com.tortelix.viewer.search.QuickSearchDialog;
import com.tortelix.viewer.offline.OfflineSubmissionManager;
import com.tortelix.viewer.deletion.DeleteCallback;
import com.tortelix.viewer.deletion.DeleteImageHandler;
import com.tortelix.viewer.dialog.NewEvaluationModeDialog;
import com.tortelix.viewer.images.filters.ScaledFilter;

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
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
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
     * Resolved against the working directory, not the data directory. main uses it as the
     * configuration path only when neither -c nor -C is given.
     */
    private static final String LOCAL_CONFIG_PATH = "sr_data" + File.separator + "config" + File.separator +
            "localconfig.xml";
    /**
     * Also relative to the working directory; classifier.dat is read from and written to this
     * folder, so the folder must exist for a save to succeed.
     */
    private static final String CONFIG_DIR = "sr_data" + File.separator + "config" + File.separator;
    /**
     * Appended to the data directory through dataPath, which adds no separator of its own, so the
     * leading separator here joins the two parts.
     */
    private static final String ERROR_LOG_PATH = File.separator + "logs" + File.separator + "error.log";
    private final Logger log = Logger.getLogger(Controller.class.getName());

    public static final int MAX_RESULTS = 32;
    public static final int BATCH_SIZE = 20;
    /**
     * The three roots are returned by defaultDataRoot, which main uses as the -D default when
     * neither -d nor -D is given.
     */
    private static final String WINDOWS_HOME_ROOT = "C:\\";
    private static final String MAC_HOME_ROOT = "/Users";
    private static final String UNIX_HOME_ROOT = "/home";
    /**
     * Both file names are passed through dataPath, so they live directly in the data directory
     * chosen by the tortelix.data.directory property.
     */
    private static final String LICENSE_FILE_NAME = "license.dat";
    private static final String LOGIN_FILE_NAME = "login.dat";
    /**
     * Written as an int before each login record in login.dat; loadLoginHistory switches on this
     * value to decide how to read the bytes that follow.
     */
    private static final int LOGIN_RECORD_TAG = 0xFFFE;
    /**
     * Marks each server record in login.dat, so server and login records can be stored in any
     * order and still be told apart on load.
     */
    private static final int SERVER_RECORD_TAG = 0xFFFD;
    /**
     * Localised messages for the viewer.
     */
    private static Messages messages =
            ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

    /**
     * For localised configuration error messages.
     */
    private static final String configErrorTitle = messages.getMessage("Controller.error.config");

    /**
     * For localised expired license messages.
     */
    protected static final String expiredMessage = messages.getMessage("Controller.error.expired");

    /**
     * For localised expired license message title.
     */
    protected static final String expiredTitle = messages.getMessage("Controller.error.expired.title");

    /**
     * For localised expired user message title.
     */
    private static final String expiredUserTitle = messages.getMessage("Controller.error.expired.user.title");

    /**
     * For localised expired user messages.
     */
    private static final String expiredUserMessage = messages.getMessage("Controller.error.expired.user");

    /**
     * For localised invalid user messages.
     */
    private static final String invalidUserTitle = messages.getMessage("Controller.error.invalid.user.title");

    /**
     * For localised invalid user messages.
     */
    private static final String invalidUserMessage = messages.getMessage("Controller.error.invalid.user");

    /**
     * Title for generic error messages.
     */
    private static final String errorTitle = messages.getMessage("Controller.error.title");

    /**
     * Default username.
     */
    private static final String defaultUsername = messages.getMessage("Controller.default.username");

    /**
     * Default server.
     */
    private static final String defaultServer = messages.getMessage("Controller.default.server");

    /**
     * Prompt for deleting files.
     */
    private static final String deletePrompt = messages.getMessage("Controller.prompt.delete");

    /**
     * Prompt for deleting files while a scan is in progress.
     */
    private static final String stopScanDeletePrompt = messages.getMessage("Controller.prompt.stop.scan.delete");

    /**
     * Title for delete files during scan prompt.
     */
    private static final String stopScanDeleteTitle = messages.getMessage("Controller.title.stop.scan.delete");

    /**
     * Prompt for category matches.
     */
    private static final String matchFoundPrompt = messages.getMessage("Controller.prompt.match.found");

    /**
     * Title for category match dialog.
     */
    private static final String matchFoundTitle = messages.getMessage("Controller.prompt.match.found.title");

    /**
     * Prompt for offline submissions found dialog.
     */
    private static final String offlinesFoundPrompt = messages.getMessage("Controller.prompt.offlines.found");

    /**
     * Title for offline submissions dialog.
     */
    private static final String offlinesFoundTitle = messages.getMessage("Controller.prompt.offlines.found.title");

    /**
     * Text for yes buttons.
     */
    private static final String yesText = messages.getMessage("Controller.yes");

    /**
     * Text for no buttons.
     */
    private static final String noText = messages.getMessage("Controller.no");

    /**
     * Text for destroy DB button.
     */
    private static final String offlineDeleteText = messages.getMessage("offline.prompt.deleteButton");

    /**
     * Prompt for saving all images,
     */
    private static final String saveAllPrompt = messages.getMessage("Controller.prompt.save.all");

    /**
     * Title for save all prompt,
     */
    private static final String saveAllTitle = messages.getMessage("Controller.prompt.save.all.title");

    /**
     * Prompt for cancel all extractions.
     */
    private static final String cancelAllPrompt = messages.getMessage("Controller.prompt.cancel.all");

    /**
     * Title for cancel all extractions prompt.
     */
    private static final String cancelAllTitle = messages.getMessage("Controller.prompt.cancel.all.title");

    /**
     * Name used for generic crawler category name.
     */
    public static final String CRAWLER_NAME = "Crawler";

    /**
     * Title for attempt to submit result without a matching signature.
     */
    private static final String notSubmittableTitle = messages.getMessage("Controller.message.not.submittable.title");

    /**
     * Text for attempt to submit result without a matching signature.
     */
    private static final String notSubmittableText = messages.getMessage("Controller.message.not.submittable.text");

    /**
     * Default port for server connection.
     */
    private static final int DEFAULT_PORT = 5555;

    /**
     * For establishing a connection in evaluation mode.
     */
    private static final String EVALUATION_USER = "evaluser";

    /**
     * For establishing a connection in evaluation mode.
     */
    private static final String EVALUATION_PASSWORD = "<EVALUATION_PASSWORD>";

    /**
     * Mode used when no client type is configured.
     */
    public static final int MODE_ONE = 1;

    /**
     * Mode used when a client type is configured.
     */
    public static final int MODE_TWO = 2;

    /**
     * Name of token file.
     */
    private static final String quickScanFileName = "quickScan.dat";
    /**
     * Currently applied filter.
     */
    private static ScaledFilter scaledFilter;
    /**
     * Count for safe results marked in session.
     */
    private static int safeCount = 0;
    /**
     * Count for explicit results marked in session.
     */
    private static int explicitCount = 0;
    /**
     * Count for children results marked in session.
     */
    private static int childCount = 0;
    /**
     * Count for indecent results marked in session.
     */
    private static int indecentCount = 0;
    /**
     * The currently selected result.
     */
    protected ScanResult currentImage = null;
    /**
     * The Swing gui main form for the viewer
     */
    protected MainFrame gui = null;
    /**
     * The login dialog.
     */
    protected com.tortelix.viewer.login.LoginDialog loginDialog;
    /**
     * The Agent controller
     */
    protected com.tortelix.agent.AgentController agent;
    /**
     * DataStore manager.
     */
    protected ManagerConnection datastore;
    /**
     * Callback interface to datastore manager connection.
     */
    protected ManagerCallbacks2 datastoreCallbacks;
    /**
     * Indicates whether or not we have an active connection to the manager.
     */
    private static boolean connected = false;
    /**
     * Current user status.
     */
    private static UserStatus userStatus;
    /**
     * Gate controlling the flow of the scan.
     */
    private static AppContext scanGate = new AppContext(true);
    /**
     * Used to track currently selected category.
     */
    private static int currentCategoryId;
    /**
     * Indicates whether or not a scan is in progress.
     */
    private static boolean scanning;
    /**
     * Current license information.
     */
    private static LicenseInfo licenseInfo;
    /**
     * Message dialog currently shown.
     */
    private com.tortelix.viewer.dialog2.MessageDialog offlineDialog;
    private boolean displayFlag = false;
    /**
     * Used to redirect error output.
     */
    private OutputStream errorStream;
    /**
     * Data root for all data.
     */
    private static String dataDirectory;
    /**
     * Thread pool used to save extracted images asynchronously.
     */
    private StatusLog extractPool = new StatusLog("ExtractImagePool");
    /**
     * Last directory used to save video files.
     */
    private String videoDirectory;
    /**
     * Last directory used to save image files.
     */
    private String imageDirectory;
    /**
     * Bit mask of the categories that hold the scan when a result matches.
     */
    private int categoryFilter;
    /**
     * Whether the user was already warned about a result that cannot be submitted.
     */
    private boolean noSubmitWarned;
    /**
     * Whether a delete request is waiting for the scan to stop.
     */
    private boolean hasDeferredEvent;
    /**
     * Delete request waiting for the scan to stop.
     */
    private AppEvent deferredEvent;
    /**
     * Mode of operation.
     */
    private static int connectionMode = MODE_ONE;
    /**
     * Current category.
     */
    private static Category currentCategory;
    /**
     * Created by showSplash and closed by the constructor, so showSplash has to run before a
     * Controller is built.
     */
    private static com.tortelix.viewer.splash.SplashWindow splashScreen;
    /**
     * Set once the user chooses to go on in evaluation mode from the login dialog; from then on
     * isOfflineMode reports true for the rest of the run and saveLicense writes nothing.
     */
    private static boolean offlineOverride = false;
    private static boolean inSession;

    /**
     * Order of steps matters: directories first, because the error log, locale file and license
     * paths all come from dataDirectory; subscriptions before the GUI; login before the agent
     * exists. Because agent is still null during login, the setAgentEnabled calls made by
     * loginWithServer do nothing here, and the agent takes its connected state from configure and
     * start instead.
     */
    public Controller(String configPath, String dataDir, String username, String password,
                      String server, int port, boolean autoLogin) {
        // Must run first: dataPath, loadLocale and the license path all read the static
        // dataDirectory that this sets.
        initDataDirectories();
        //redirect error output
        if (System.getProperty("tortelix.debugging", "false").equalsIgnoreCase("false")) {
            try {
                // If the log file cannot be opened, the stack trace goes to the original standard
                // error and redirection is simply not done.
                errorStream = new FileOutputStream(dataPath(ERROR_LOG_PATH));
                System.setErr(new PrintStream(errorStream));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        Config config = ConfigLoader.loadConfig(configPath);
        // A configuration that cannot be loaded ends the program: the dialog shows the working
        // directory, the path tried and the loader's last error, then the process exits with
        // status 0.
        if (config == null) {
            JOptionPane.showMessageDialog(null,
                    messages.getMessage("Controller.config.error",
                            currentDirectoryPath(),
                            configPath, ConfigLoader.getLastError()),
                    configErrorTitle, JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        loadLocale();
        // The gate starts disabled; setCategoryFilter enables it later only when a scan brings a
        // non-zero category mask.
        setScanGateEnabled(false);
        // load classifier config from file if it exists
        ImageClassifierConfig classifierConfig = loadClassifierConfig();

        // log4j reads the properties file named in the configuration and keeps checking it at the
        // configured reload delay.
        PropertyConfigurator.configureAndWatch(config.getClientConfig().getLogProperties(),
                config.getClientConfig().getReloadDelay());

        ImageClassifierConfig imgClassifierConfig = config.getImageClassifierConfig();
        if (classifierConfig != null) {
            imgClassifierConfig = classifierConfig;

            //fix up the analyzer config
            for (AnalyzerDescription desc : config.getAgentConfig().getAnalyzerConfig().getAnalyzerDescriptions()) {
                desc.setInitializationParameter("num-colors-threshold",
                        "" + classifierConfig.getNumColorsThreshold());
            }
        }
        // The pool runs before its listener is set. The listener's onStatus receives each queued
        // object and copies only PendingImageSave items; anything else is ignored.
        extractPool.start();
        extractPool.setListener(new StatusListener() {
            @Override
            public void onStatus(Object obj) {
                if (obj instanceof PendingImageSave) {
                    PendingImageSave pendingSave = (PendingImageSave) obj;
                    try {
                        copyResultFile(pendingSave.getFile(), pendingSave.getImage());
                    } catch (IOException e) {
                        // A failed copy is only logged; the user gets no dialog.
                        log.error("Unable to save " + pendingSave.getFile(), e);
                    }
                }
            }

            public void onDone() {
            }
        });

        ensureTempDirectory();

        // Also registers the JMX status object for the event bus pool before any subscription is
        // made.
        registerEventListeners();

        AgentConfig agentConfig = config.getAgentConfig();

        // The license read from license.dat becomes the static licenseInfo, which isOfflineMode
        // and the login dialog consult.
        setOfflineSettings(loadLicense(dataPath(LICENSE_FILE_NAME)));

        //create and show the gui

        if (config.getClientConfig().getClientType() != null) {
            setConnectionMode(MODE_TWO);
            gui = new com.tortelix.dialogs.MainFrame(scanGate, getUserStatus());
        } else {
            setConnectionMode(MODE_ONE);
            gui = new MainFrame(scanGate, getUserStatus(), imgClassifierConfig);
        }
        splashScreen.close();

        // The instance is fetched and discarded, so whatever the first getInstance call sets up
        // happens here, before login and before the agent is built.
        CacheManager.getInstance();

        // Either logs in from the options or shows the modal login dialog, so the code after this
        // line runs only once login has succeeded, failed, or been cancelled.
        loginFromArgs(username, password, server, port);

        // create the agent controller
        agent = new AgentController(agentConfig);

        // The agent is configured and started only for users who are not social community users,
        // and it is given the connected state and shared scan gate at that moment.
        if (!getUserStatus().isSocialCommunityUser()) {
            agent.configure(isConnected(), scanGate);
            agent.start(isConnected(), scanGate);
        }

        //let's update any GUI components that need to be adjusted given
        // the initial states of connected/disconnected etc
        gui.onLoginStatusChanged();

        // The folder view starts at the directory from -d or -D.
        gui.selectScanFolder(dataDir);
        gui.setVisible(true);

        boolean showedOffLineDialog = false;

        // Pending offline submissions and the marketing message are checked only with a live
        // manager connection.
        if (isConnected()) {
            //there is an active connection to the manager, check for offline submissions
            //a dialog will be shown if there are offline submissions
            try {
                // The offline store is opened as its own object, separate from datastore. Each of
                // the three dialog actions closes the dialog first, then processes the pending
                // items, does nothing, or resets the store.
                final OfflineSubmissionManager offline = new OfflineSubmissionManager();
                offline.initializeCache();
                if (offline.hasPendingSubmissions()) {
                    showedOffLineDialog = true;

                    offlineDialog = new com.tortelix.viewer.dialog2.MessageDialog(getGui(), offlinesFoundPrompt, offlinesFoundTitle,
                            new AbstractAction(yesText) {
                                public void actionPerformed(ActionEvent actionEvent) {
                                    closeOfflineDialog();
                                    offline.processOfflineSubmissions(
                                            datastore, getGui(), getUserStatus());
                                }
                            },
                            new AbstractAction(noText) {
                                public void actionPerformed(ActionEvent actionEvent) {
                                    closeOfflineDialog();
                                }
                            },
                            new AbstractAction(offlineDeleteText) {
                                public void actionPerformed(ActionEvent actionEvent) {
                                    closeOfflineDialog();
                                    boolean result = offline.resetDatastore();
                                    // Both outcomes are shown with a yes/no confirm dialog, but
                                    // the chosen button is not read; the dialog only informs.
                                    if (result) {
                                        JOptionPane.showConfirmDialog(null, messages.getMessage("offline.prompt.deleteThem"),
                                                messages.getMessage("offline.items_deleted.title"), JOptionPane.YES_NO_OPTION);
                                    } else {
                                        JOptionPane.showConfirmDialog(null, messages.getMessage("offline.error.couldntDelete"),
                                                messages.getMessage("offline.items_deleted.title"), JOptionPane.YES_NO_OPTION);
                                    }
                                }
                            }

                    );
                    offlineDialog.setVisible(true);
                }
            } catch (DatastoreException e) {
                log.error("Datastore exception trying to open the Offline Manager store.", e);
            }

            //there is an active connection to the manager.  Let's see if we have updates
            try {
                // The id stays -1 when no alert was stored; it is only logged, while the whole
                // stored alert, possibly null, is sent to the manager.
                ClientAlert lastAlert = AlertStorage.loadAlert();
                int cachedAlertId = -1;
                if (lastAlert != null) {
                    cachedAlertId = lastAlert.getId();
                }
                log.debug("Requesting Marketing message with id = " + cachedAlertId);

                // The manager's reply arrives in ManagerCallbacks.onClientAlert, which stores it,
                // so the next start sends that alert.
                datastore.requestMarketingMessage(lastAlert);
            } catch (DatastoreException e) {
                log.error("Datastore exception requesting new marketing message.", e);
            }
        }

        // With -a the scan of the data directory starts at once, without waiting for the user.
        if (autoLogin) {
            this.gui.startAutoScan(dataDir);
        }

        // The quick-search dialog appears only when the offline dialog was not shown and the
        // quickScan.dat marker file does not exist yet.
        if (!showedOffLineDialog && isFirstRun()) {
            QuickSearchDialog searchDialog = new QuickSearchDialog();
            searchDialog.setModal(true);
            searchDialog.setLocationRelativeTo(null);
            searchDialog.setVisible(true);

            if (!searchDialog.shouldShowAgain()) {
                // Creating the marker makes isFirstRun false on every later start, so the dialog
                // is not shown again.
                createQuickScanFile(false);
            }

            // The choice maps to 0 for none, 1 for browser, 2 for all drives; all drives is
            // checked last, so when both are chosen the result is 2 and help is shown.
            int selection = 0;
            if (searchDialog.isBrowserChosen()) {
                selection = 1;
            }
            if (searchDialog.isAllDriveChosen()) {
                selection = 2;
            }
            searchDialog.dispose();

            if (selection == 1) {
                this.gui.showKeyholeInfo();
            } else if (selection == 2) {
                this.gui.showHelp();
            }
        }
    }

    /**
     * Creates the marker only when the screen should not come back; createNewFile leaves an
     * existing file as is, and a failure is ignored, so the dialog simply reappears next run.
     */
    private void createQuickScanFile(boolean showScreenAgain) {
        if (!showScreenAgain) {
            try {
                File file = new File(directoryForType("") + quickScanFileName);
                file.createNewFile();
            } catch (IOException e) { /* ignore */ }
        }
    }

    /**
     * The marker file sits in the folder directoryForType returns, and its absence alone decides
     * that this is a first run.
     */
    private boolean isFirstRun() {
        File file = new File(directoryForType("") + quickScanFileName);
        return !file.exists();
    }

    private void loginFromArgs(String username, String password,
                               String server, int port) {
        // All four values are needed. For example -u name:word without -m leaves server null, so
        // no login is tried and the dialog opens.
        boolean hasArgs = true;
        // A port of 0 counts as missing. main maps an explicit 0 and an absent -p to
        // DEFAULT_PORT, so a missing port alone does not force the dialog.
        if (username == null || password == null || server == null
                || port == 0) {
            hasArgs = false;
        }

        if (hasArgs) {
            ServerAddress address = new ServerAddress(server, port);
            LoginRequest request = new LoginRequest(username, password);
            // The outcome is read back through isConnected, which loginWithServer clears on
            // failure.
            loginWithServer(address, request);
        }
        // A failed login from the options falls back to the dialog, as missing options do.
        if (!isConnected()) {
            showLoginDialog();
        }
    }


    private void setConnectionMode(int mode) {
        connectionMode = mode;
    }

    /**
     * Read by performLogin to pick the connection flag, and by other classes through this static
     * getter.
     */
    public static int getConnectionMode() {
        return connectionMode;
    }

    /**
     * Runs on the main thread before the Swing job is queued, so the splash is up while the
     * constructor works.
     */
    public static void showSplash() {
        splashScreen = new SplashWindow();
        splashScreen.setVisible(true);
    }

    /**
     * Initialize directories for storing data, images and videos.
     */
    private void initDataDirectories() {
        // Everything here depends on the tortelix.data.directory property. Without it
        // dataDirectory, imageDirectory and videoDirectory stay null and no folders are made. With
        // it, a trailing separator is ensured, e.g. "/var/sr" becomes "/var/sr/" and images go to
        // "/var/sr/ExtractedImages/". The mkdirs results are not checked.
        String separator = System.getProperty("file.separator");
        dataDirectory = System.getProperty("tortelix.data.directory");

        if (dataDirectory != null) {
            if (!dataDirectory.endsWith(separator)) {
                dataDirectory = dataDirectory + separator;
            }
            File dataDirFile = new File(dataDirectory);
            if (!dataDirFile.exists()) {
                dataDirFile.mkdirs();
            }

            imageDirectory = dataDirectory + "ExtractedImages" + separator;
            File imageDir = new File(imageDirectory);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }

            videoDirectory = dataDirectory + "ExtractedVideos" + separator;
            File videoDir = new File(videoDirectory);
            if (!videoDir.exists()) {
                videoDir.mkdirs();
            }
        }
    }

    /**
     * Plain concatenation with no separator added, e.g. dataPath("license.dat") with "/var/sr/"
     * gives "/var/sr/license.dat"; it relies on the trailing separator set by initDataDirectories.
     */
    public static String dataPath(String defaultValue) {
        return dataDirectory + defaultValue;
    }

    /**
     * Load Java locale.
     */
    private void loadLocale() {
        // Reads locale.properties from the data directory. Language and country together give
        // Locale(language, country); language alone gives Locale(language); country without
        // language, or neither, leaves the locale unchanged. For example language=fr with an empty
        // country gives Locale("fr").
        File localeFile = new File(dataDirectory + "locale.properties");
        FileInputStream fis = null;
        if (localeFile.exists()) {
            Properties props = new Properties();
            try {
                fis = new FileInputStream(localeFile);
                props.load(fis);
                String language = props.getProperty("language");
                String country = props.getProperty("country");
                Locale locale = null;
                if (this.isNonEmpty(language) && this.isNonEmpty(country)) {
                    locale = new Locale(language, country);
                } else if (this.isNonEmpty(country) || !this.isNonEmpty(language)) {
                    /* ignore or no language */
                } else {
                    locale = new Locale(language);
                }
                if (locale != null) {
                    System.out.println(locale.getDisplayCountry(locale));
                    // Changes the JVM default locale, but the static message strings of this class
                    // were already fetched when the class loaded, so they keep the earlier
                    // language.
                    setLocale(locale);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean isNonEmpty(String str) {
        return str != null && str.length() > 0;
    }

    public static final void setLocale(Locale locale) {
        Locale.setDefault(locale);
    }

    private void registerJmxStatus() {
        // Exposes the event bus pool's status through JMX under the queue name "UpdateManager".
        JMXManager.getInstance().register(new PriorityPoolStatus(EventBus.getInstance().getPool()),
                SRJMXHelper.createQueueObjectName("UpdateManager"));
    }

    /**
     * Attempt to ensure that default Java path is available.
     */
    private void ensureTempDirectory() {
        // Creates the java.io.tmpdir folder when it is missing; the mkdirs result is not checked.
        String path = System.getProperty("java.io.tmpdir");
        File tempPath = new File(path);
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
    }

    /**
     * The connected flag and agent are switched on before the attempt. On failure the datastore
     * handle is dropped and the connected flag is cleared.
     */
    private void loginWithServer(ServerAddress serverEndpoint, LoginRequest request) {
        // Setting connected before the call lets code that checks isConnected during login see the
        // online state; performLogin's result then decides whether it stays set.
        setConnected(true);
        setAgentEnabled(true);

        if (performLogin(serverEndpoint, request, true)) {
            // Set up the new license
            UserStatus status = getUserStatus();
            // The user status read here is whatever ManagerCallbacks.onUserStatus last stored
            // during the login.
            int maxOfflineLimit = status.getOfflineCountMax();
            // A fresh license starts now, takes its offline limit from the user status, begins
            // with zero uses, and is restricted for law-enforcement or admin users.
            LicenseInfo licInfo = new LicenseInfo();
            licInfo.setStartTime(System.currentTimeMillis());
            licInfo.setOfflineCountMax(maxOfflineLimit);
            licInfo.setUsedCount(0);

            boolean isLawEnforcement = status.isLawEnforcement();
            boolean isAdminUser = status.isAdmin();

            licInfo.setRestricted(isLawEnforcement || isAdminUser);

            // Save the settings
            setOfflineSettings(licInfo);
            saveLicense(dataPath(LICENSE_FILE_NAME), licInfo);
        } else {
            // On failure the handle is closed and cleared, so later handlers see datastore as null
            // and log instead of calling it.
            setConnected(false);
            if (datastore != null) {
                datastore.close();
                datastore = null;
            }
        }
    }

    /**
     * Show the login dialog.
     */
    private void showLoginDialog() {
        // Builds the credential history, then shows the dialog modally, so this call returns only
        // after the dialog is disposed. The login listener calls loginWithServer, which closes the
        // dialog through performLogin on success and leaves it open with a message on failure. The
        // cancel listener either offers evaluation mode or starts the disconnected mode.
        com.tortelix.viewer.login.CredentialStore credentials = createLoginHistory();
        boolean offlineMode = isOfflineMode();
        loginDialog = new com.tortelix.viewer.login.LoginDialog(credentials, offlineMode, hasOfflineSettings());
        loginDialog.addLoginListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                loginWithServer(loginDialog.getServerEndpoint(), loginDialog.getLoginRequest());
            }
        });
        loginDialog.addCancelListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                if (isOfflineMode()) {
                    //ask whether to continue in evaluation mode
                    boolean success = showPasswordDialog();
                    if (success) {
                        offlineOverride = true;
                        loginWithServer(loginDialog.getServerEndpoint(), defaultLoginRequest());
                    }
                } else {
                    //disconnected mode
                    setConnected(false);
                    setAgentEnabled(false);

                    performLogin(loginDialog.getServerEndpoint(), loginDialog.getLoginRequest(), false);
                    LicenseInfo licInfo = getOfflineSettings();
                    if (licInfo != null) {
                        licInfo.refresh();
                        saveLicense(dataPath(LICENSE_FILE_NAME), licInfo);
                        // The warning appears only when the license is expiring soon and at least
                        // one day remains; with 0 days left nothing is shown.
                        if (licInfo.isExpiringSoon() && licInfo.getDaysRemaining() > 0) {
                            JOptionPane.showMessageDialog(null,
                                    messages.getMessage("Controller.expiration.warning",
                                            Integer.valueOf(licInfo.getDaysRemaining())), expiredTitle,
                                    JOptionPane.WARNING_MESSAGE);
                        }
                    }
                }
            }
        });
        loginDialog.setModal(true);
        loginDialog.setVisible(true);
    }

    /**
     * Builds the evaluation account request; it is used only by the cancel path after the user
     * continues in evaluation mode.
     */
    protected LoginRequest defaultLoginRequest() {
        LoginRequest request = new LoginRequest();
        request.setUsername(EVALUATION_USER);
        request.setPassword(EVALUATION_PASSWORD);
        return request;
    }

    /**
     * The handle is closed and set to null so later handlers log instead of calling it; the
     * LoginEvent with null endpoint and request is the same one published for a disconnected
     * login.
     */
    public void logout() {
        if (datastore != null) {
            //close connection to the Datastore Manager and wipe the handle out
            datastore.close();
            datastore = null;
        }

        setConnected(false);
        setAgentEnabled(false);
        EventBus.getInstance().publish(new LoginEvent(null, null));
    }

    private boolean hasOfflineSettings() {
        return getOfflineSettings() != null;
    }

    /**
     * Returns what the evaluation dialog reports after setVisible returns; the dialog is a shared
     * instance kept by NewEvaluationModeDialog.
     */
    protected boolean showPasswordDialog() {
        NewEvaluationModeDialog.getInstance().setVisible(true);
        return NewEvaluationModeDialog.getInstance().isContinued();
    }

    /**
     * True after the evaluation override, when no license is loaded, or when the loaded one is
     * expired; only a loaded, unexpired license without the override gives false.
     */
    public static boolean isOfflineMode() {
        return offlineOverride || licenseInfo == null || licenseInfo.isExpired();
    }

    public static void setInSession(boolean inSession) {
        Controller.inSession = inSession;
    }

    public static boolean isInSession() {
        return inSession;
    }

    /**
     * False whenever no category has been set by a CategoryChangedEvent.
     */
    public static boolean isRestrictedCategory() {
        boolean result = false;
        if (currentCategory != null) {
            result = currentCategory.isRestricted();
        }
        return result;
    }

    /**
     * Writes nothing in offline mode. Otherwise a null license is replaced by a new LicenseInfo,
     * the file is opened for overwriting, and the StringCodec encoding of the license text is
     * written; when the encoding is null the file is still truncated and left empty.
     */
    protected boolean saveLicense(String licenseFileName, LicenseInfo licenseInfo) {
        if (isOfflineMode()) {
            return false;
        }
        if (licenseInfo == null) {
            licenseInfo = new LicenseInfo();
        }
        File file = new File(licenseFileName);
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, false));
            String contents = StringCodec.encode(licenseInfo.toString().getBytes());
            if (contents != null) {
                writer.write(contents);
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * The license is built from the file by LicenseInfo's constructor; since new never yields
     * null, licenseInfo is non-null from the constructor on.
     */
    protected LicenseInfo loadLicense(String licenseFileName) {
        return new LicenseInfo(licenseFileName);
    }

    protected static void setConnected(boolean connected) {
        Controller.connected = connected;
    }

    /**
     * Does nothing until the constructor has created the agent.
     */
    protected void setAgentEnabled(boolean value) {
        if (agent != null) {
            agent.setEnabled(value);
        }
    }

    protected static boolean isConnected() {
        return connected;
    }

    public static boolean isDisconnected() {
        return !connected;
    }

    /**
     * perform login
     *
     * @param endpoint address of endpoint
     * @param request  credentials for login
     * @param online   indicates whether this is an online or disconnected (eval) login
     * @return true if login is successful, false o/w
     */
    protected boolean performLogin(ServerAddress endpoint, LoginRequest request, boolean online) {
        // Online path order: callbacks are created, the connection is built with the MODE_TWO
        // flag, connected, given the response handler and then asked to log in. The return value
        // turns false for an expired user, a rejected login or a DatastoreException; the caller
        // then closes datastore. The offline path keeps false from the start, so it returns false
        // even when the local store opens.
        if (online) {
            try {
                datastoreCallbacks = new ManagerCallbacks();
                datastore = new ManagerConnectionImpl(endpoint, getConnectionMode() == MODE_TWO);
                datastore.connect();
                datastore.setResponseHandler(datastoreCallbacks);
                if (datastore.login(request)) {
                    // The user status checked here comes from onUserStatus; an expired user gets a
                    // message and the connection is left for loginWithServer to close.
                    if (getUserStatus().isExpired()) {
                        showLoginStatus(loginDialog, expiredUserMessage, expiredUserTitle);
                        online = false;
                    } else {
                        // Only dialog logins outside offline mode are added to login.dat; logins
                        // from command-line options have no dialog and are not recorded.
                        if (!isOfflineMode() && loginDialog != null) {
                            //If we logged in via the login dialog (as opposed to the java command line args, then we add
                            //the server and credentials to our cache.  These can be used as default credentials for
                            //future logins through the gui
                            com.tortelix.viewer.login.CredentialStore store = loginDialog.getCredentials();
                            store.addEntry(endpoint);
                            store.addLoginRequest(loginDialog.getLoginRequest());
                            saveLoginHistory(store);
                            datastore.refreshStatus();
                        }

                        // The LoginEvent is published before the dialog closes, with the endpoint
                        // and credentials that worked.
                        EventBus.getInstance().publish(new LoginEvent(endpoint, request));
                        closeLoginDialog();
                    }
                } else {
                    showLoginStatus(loginDialog, invalidUserMessage, invalidUserTitle);
                    online = false;
                }
            } catch (DatastoreException e) {
                e.printStackTrace();
                log.error("Error logging in.", e);
                online = false;
                showLoginError(loginDialog, e.getMessage());
            }
        } else {
            //disconnected mode, generate a local datastore handler
            datastore = new OfflineSubmissionManager();

            try {
                datastore.connect();
                datastoreCallbacks = new ManagerCallbacks();
                datastore.setResponseHandler(datastoreCallbacks);
                EventBus.getInstance().publish(new LoginEvent(null, null));
                closeLoginDialog();
                setUserStatus(new UserStatus());
            } catch (DatastoreException e) {
                e.printStackTrace();
                log.error("Error logging in.", e);
                online = false;
                showLoginError(loginDialog, e.getMessage());
            }
        }
        return online;
    }

    private void setDisplayFlag(boolean value) {
        displayFlag = value;
    }

    /**
     * The gate object is static and was handed to the GUI and agent at construction, so enabling
     * it here affects all of them.
     */
    public static void setScanGateEnabled(boolean value) {
        scanGate.setEnabled(value);
    }


    /**
     * With a dialog the error beeps, shakes the dialog and shows inside it; for command-line
     * logins it goes to standard error, which the constructor may have sent to error.log.
     */
    private void showLoginError(com.tortelix.viewer.login.LoginDialog dialog, String msg) {
        if (dialog != null) {
            Toolkit.getDefaultToolkit().beep();
            new com.tortelix.viewer.login.DialogShaker(dialog).start();
            dialog.showError(msg);
        } else {
            System.err.println(errorTitle + ": " + msg);
        }
    }

    private void showLoginStatus(com.tortelix.viewer.login.LoginDialog dialog, String msg, String title) {
        if (dialog != null) {
            Toolkit.getDefaultToolkit().beep();
            new com.tortelix.viewer.login.DialogShaker(dialog).start();
            dialog.showMessage(msg, title);
        } else {
            System.err.println(title + ": " + msg);
        }
    }

    /**
     * Modal error dialog used for manager errors on non-seed commands and for failed signature
     * lookups.
     */
    private void showAlert(String msg) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(null, msg, errorTitle,
                JOptionPane.ERROR_MESSAGE, null);
    }

    /**
     * The dialog is disposed but the field keeps the reference, so later performLogin calls still
     * find a non-null loginDialog.
     */
    protected void closeLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dispose();
        }
    }

    /**
     * Defaults are added when the file lacks either a valid login or a server. For example a file
     * holding only server records leaves those servers in the store and adds the default login and
     * default server on top.
     */
    private com.tortelix.viewer.login.CredentialStore createLoginHistory() {
        com.tortelix.viewer.login.CredentialStore store = new com.tortelix.viewer.login.CredentialStore();

        if (!loadLoginHistory(store)) {
            store.addLoginRequest(new LoginRequest(defaultUsername, ""));
            store.addEntry(new ServerAddress(defaultServer, DEFAULT_PORT));
        }
        return store;
    }

    /**
     * Record layout after the tag: an int byte count, that many encoded host bytes, then an int
     * port, which is read past and replaced by DEFAULT_PORT.
     */
    private ServerAddress readServerRecord(ByteBuffer bb) {
        ServerAddress addr = new ServerAddress();
        int len = bb.getInt();
        byte[] data = new byte[len];
        bb.get(data);
        // the stored port is skipped, the default port is always used
        bb.getInt();
        addr.setHost(new String(StringCodec.decode(data)));
        addr.setPort(DEFAULT_PORT);
        return addr;
    }

    /**
     * Record layout after the tag: an int byte count and the encoded username bytes, then an int
     * byte count and the encoded password bytes, each decoded with StringCodec.
     */
    private LoginRequest readLoginRecord(ByteBuffer bb) {
        LoginRequest req = new LoginRequest();
        int len = bb.getInt();
        byte[] data = new byte[len];
        bb.get(data);
        byte[] pdata = new byte[bb.getInt()];
        bb.get(pdata);
        req.setUsername(new String(StringCodec.decode(data)));
        req.setPassword(new String(StringCodec.decode(pdata)));
        return req;
    }

    /**
     * Builds the whole file in a MINA buffer that starts at 100 bytes and grows as needed. Login
     * records are written only for valid requests, server records for every entry, logins first;
     * the loader accepts either order. flip before writing limits the write to the filled part,
     * and the file is overwritten.
     */
    private boolean saveLoginHistory(com.tortelix.viewer.login.CredentialStore store) {
        boolean result = false;

        File file = new File(dataPath(LOGIN_FILE_NAME));
        FileOutputStream fos = null;
        org.apache.mina.common.ByteBuffer bb = org.apache.mina.common.ByteBuffer.allocate(100);
        bb.setAutoExpand(true);

        //write login credentials and servers to the login file
        for (LoginRequest request : store.getLoginRequests()) {
            if (request.isValid()) {
                bb.putInt(LOGIN_RECORD_TAG);
                String unStr = StringCodec.encode(request.getUsername().getBytes());
                String pwStr = StringCodec.encode(request.getPassword().getBytes());
                bb.putInt(unStr.length());
                bb.put(unStr.getBytes());
                bb.putInt(pwStr.length());
                bb.put(pwStr.getBytes());
            }
        }
        for (ServerAddress addr : store.getEntries()) {
            String endpoint = StringCodec.scramble(addr.getHost());
            bb.putInt(SERVER_RECORD_TAG);
            bb.putInt(endpoint.length());
            bb.put(endpoint.getBytes());
            bb.putInt(addr.getPort());
        }
        try {
            fos = new FileOutputStream(file);
            FileChannel fc = fos.getChannel();
            bb.flip();
            fc.write(bb.buf());
        } catch (FileNotFoundException e) {
            log.error(e);
        } catch (IOException e) {
            log.error(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ioe) {
                log.error(ioe);
            }
        }

        return result;
    }

    /**
     * Reads the whole file into a buffer of its exact length, then loops tag by tag. An unknown
     * tag consumes only its four bytes, so the next four are read as a tag. The result is true
     * only when at least one valid login and at least one server were found.
     */
    private boolean loadLoginHistory(com.tortelix.viewer.login.CredentialStore store) {
        boolean hasLogin = false, hasServer = false;
        File file = new File(dataPath(LOGIN_FILE_NAME));
        FileInputStream fis = null;
        if (file.exists()) {
            ByteBuffer bb = ByteBuffer.allocate((int) file.length());
            try {
                fis = new FileInputStream(file);
                fis.getChannel().read(bb);
                bb.flip();
                while (bb.hasRemaining()) {
                    int tag = bb.getInt();
                    switch (tag) {
                        case LOGIN_RECORD_TAG:
                            LoginRequest lr = readLoginRecord(bb);
                            // Invalid login records are still read past, so the buffer stays
                            // aligned, but they are not added.
                            if (lr.isValid()) {
                                store.addLoginRequest(lr);
                                hasLogin = true;
                            }
                            break;
                        case SERVER_RECORD_TAG:
                            ServerAddress addr = readServerRecord(bb);
                            store.addEntry(addr);
                            hasServer = true;
                            break;
                        default:
                    }
                }
            } catch (FileNotFoundException e) {
                log.error(e);
            } catch (IOException e) {
                log.error(e);
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException ioe) {
                    log.error(ioe);
                }
            }
        }
        return (hasServer && hasLogin);
    }

    /**
     * Main entry point for the application.
     *
     * @param args Command line arguments.
     */

    public static void main(String[] args) {
        // Only the splash is shown on the calling thread; option parsing, look and feel and the
        // whole Controller construction, including its modal dialogs, run on the Swing event
        // thread.
        showSplash();
        // schedule a job for the event dispatch thread:
        //     creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // configure an argument parser
                ArgumentParser parser = new ArgumentParser();

                // set up the flags and options we will accept
                try {
                    parser.defineOptions(new String[]{"+c", "+C", "+D", "+d", "?u", "?m", "?p", "-a"});
                } catch (IllegalArgumentException e) {
                    // exitOnUsageError does nothing, so the following System.exit(1) is what ends
                    // the program.
                    exitOnUsageError();
                    System.exit(1);
                }

                String configPath = LOCAL_CONFIG_PATH;

                // The system look and feel on Mac, Plastic XP elsewhere; a failure is printed and
                // Swing keeps its default.
                if (ResourceLoader.isMac()) {
                    try {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    try {
                        UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    parser.parse(args);
                } catch (ArgumentException e) {
                    exitOnUsageError();
                    System.exit(1);
                } catch (UsageException e) {
                    exitOnUsageError();
                    System.exit(1);
                } catch (ConfigurationException e) {
                    exitOnUsageError();
                    System.exit(1);
                }

                // Next, process command line arguments.
                String config = parser.getOption("c", null);
                // -c wins over -C, and with neither LOCAL_CONFIG_PATH is used; the data directory
                // follows the same rule with -d over -D and the OS root as default.
                if (config == null) {
                    config = parser.getOption("C", configPath);
                }

                String dataDir = parser.getOption("d", null);
                if (dataDir == null) {
                    dataDir = parser.getOption("D", defaultDataRoot());
                }

                String username = null, password = null, credStr;
                // The -u value must split into exactly two parts on ':'. "name:word" gives both
                // values; "name" or "a:b:c" leaves both null and login falls back to the dialog.
                if ((credStr = parser.getOption("u", null)) != null) {
                    String[] uandp = credStr.split(":");
                    if (uandp.length == 2) {
                        username = uandp[0];
                        password = uandp[1];
                    }
                }

                int port = parser.getOption("p", DEFAULT_PORT);
                // An explicit 0 becomes DEFAULT_PORT, so loginFromArgs never sees a zero port from
                // here.
                if (port == 0) {
                    port = DEFAULT_PORT;
                }

                String server = parser.getOption("m", null);

                boolean autologin = parser.getOption("a", false);

                // The new Controller is not kept in a variable here.
                new Controller(config, dataDir, username, password, server, port, autologin);
            }
        });
    }

    /**
     * Default directory for files: C:\ on Windows, /Users on Mac and /home elsewhere.
     *
     * @return the path as a string.
     */
    protected static String defaultDataRoot() {
        String root;
        if (ResourceLoader.isWindows()) {
            root = WINDOWS_HOME_ROOT;
        } else if (ResourceLoader.isMac()) {
            root = MAC_HOME_ROOT;
        } else {
            root = UNIX_HOME_ROOT;
        }

        return root;
    }

    /**
     * Hook for reporting invalid arguments; does nothing.
     */
    protected static void exitOnUsageError() {
    }

    /**
     * Subscriptions are by string name, while processEvent chooses branches by instanceof, so a
     * branch runs only for events the bus delivers to this listener.
     */
    private void registerEventListeners() {
        registerJmxStatus();
        // Register event listeners to the event bus.
        EventBus.getInstance().subscribe("MimeTypesRequestEvent", this);
        EventBus.getInstance().subscribe("GetExtendedInfoListEvent", this);
        EventBus.getInstance().subscribe("GetNextSeedEvent", this);
        EventBus.getInstance().subscribe("SelectedImageEvent", this);
        EventBus.getInstance().subscribe("SaveKeyholeEvent", this);
        EventBus.getInstance().subscribe("DeleteKeyholeContainer", this);
        EventBus.getInstance().subscribe("SignatureEvent", this);
        EventBus.getInstance().subscribe("ClearAllEvent", this);
        EventBus.getInstance().subscribe("ClearImageEvent", this);
        EventBus.getInstance().subscribe("CreateImageNoteEvent", this);
        EventBus.getInstance().subscribe("UpdateImageNoteEvent", this);
        EventBus.getInstance().subscribe("DeleteImageNoteEvent", this);
        EventBus.getInstance().subscribe("ImageSignatureEvent", this);
        EventBus.getInstance().subscribe("ScanSubscriptionLocatorFinishedEvent", this);
        EventBus.getInstance().subscribe("ScanSubscriptionFileLocatedEvent", this);
        EventBus.getInstance().subscribe("ScanSubscriptionFileAnalyzedEvent", this);
        EventBus.getInstance().subscribe("ScanSubscriptionImageAnalyzedEvent", this);
        EventBus.getInstance().subscribe("ScanSubscriptionStartedEvent", this);
        EventBus.getInstance().subscribe("ScanSubscriptionQueryFinishedEvent", this);
        EventBus.getInstance().subscribe("ScanModeChangeEvent", this);
        EventBus.getInstance().subscribe("StartScanMessageEvent", this);
        EventBus.getInstance().subscribe("StartMultipleScanEvent", this);
        EventBus.getInstance().subscribe("StopScanEvent", this);
        EventBus.getInstance().subscribe("ExitEvent", this);
        EventBus.getInstance().subscribe(SubmissionRecordEvent.SUBMISSION_RECORD_EVENT_CLASS_NAME, this);
        EventBus.getInstance().subscribe("CacheUpdateRequestEvent", this);
        EventBus.getInstance().subscribe("CacheUsageRecordEvent", this);
        EventBus.getInstance().subscribe("CacheStatusRequestEvent", this);
        EventBus.getInstance().subscribe("CategoryChangedEvent", this);
        EventBus.getInstance().subscribe("CategoryChangeCompletedEvent", this);
        EventBus.getInstance().subscribe("AddThumbnailEvent", this);
        EventBus.getInstance().subscribe("SubmissionRecordDeletedEvent", this);
        EventBus.getInstance().subscribe("MultipleImagesCategorizedEvent", this);
        EventBus.getInstance().subscribe("DeleteImagesRequestEvent", this);
        EventBus.getInstance().subscribe("ExtractImagesRequestEvent", this);
        EventBus.getInstance().subscribe("DeleteImagesByCategoryEvent", this);
        EventBus.getInstance().subscribe("ChangeFilterCriteriaEvent", this);
        EventBus.getInstance().subscribe("PauseScanEvent", this);
        EventBus.getInstance().subscribe("LoginMessage", this);
        EventBus.getInstance().subscribe("LogoutMessage", this);
        EventBus.getInstance().subscribe("ResetImageSizeEvent", this);
        EventBus.getInstance().subscribe("CategorizeSeedEvent", this);
        EventBus.getInstance().subscribe("LookupSeedEvent", this);
    }

    /**
     * Returns null if the canonical path cannot be found; used only in the configuration error
     * message.
     */
    private static String currentDirectoryPath() {
        File currentDir = new File(".");
        String path = null;
        try {
            path = currentDir.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Dispatches the events received from the event bus.
     *
     * @param event AppEvent The event
     */
    public void processEvent(AppEvent event) {
        // Branches are tested in order and the first instanceof match wins; handlers show dialogs
        // directly, so they block on whatever thread the bus delivers on.
        if (event instanceof AddThumbnailEvent) {
            AddThumbnailEvent addThumbEvent = (AddThumbnailEvent) event;
            gui.addThumbnail(addThumbEvent.getIndex(), addThumbEvent.getImage(),
                    addThumbEvent.getSlot(), addThumbEvent.getCategory());
        } else if (event instanceof ScanModeChangeEvent) {
            setScanGateEnabled(((ScanModeChangeEvent) event).isScanMode());
        } else if (event instanceof CrawlStateEvent) {
            // A finished crawl: the GUI gets the file count and final state, the category resets
            // to -1 and scanning is cleared. A delete held back during the scan runs now; the flag
            // is cleared before the call so the held event runs only once.
            CrawlStateEvent stateEvent = (CrawlStateEvent) event;
            gui.onScanStopped(agent.getFilesRead());
            gui.onScanFinished(stateEvent.getState());
            setCurrentCategoryId(-1);
            setScanning(false);
            if (hasDeferredEvent) {
                hasDeferredEvent = false;
                handleDeferredEvent(deferredEvent);
                deferredEvent = null;
            }
        } else if ((Object) event instanceof ScanSubscriptionStoppedEvent) {
            //rebuild the gui
            ScanSubscriptionStoppedEvent stoppingEvent = (ScanSubscriptionStoppedEvent) (Object) event;
            // The folder view is rebuilt unless a stop was requested while still scanning: not
            // scanning rebuilds, scanning without a stop request rebuilds, scanning with a stop
            // request skips.
            if (!isScanning() || !stoppingEvent.isStopRequested()) {
                gui.selectScanFolder(stoppingEvent.getMessage());
                setCurrentCategoryId(-1);
            }
            // A held delete also runs here, so whichever stop signal arrives first handles it and
            // the flag keeps the other from repeating it.
            if (hasDeferredEvent) {
                hasDeferredEvent = false;
                handleDeferredEvent(deferredEvent);
                deferredEvent = null;
            }
        } else if ((Object) event instanceof FileLocatedEvent) {
            log.debug("FileLocated: " + ((FileLocatedEvent) (Object) event).getFileName());
            gui.onImageFound();
        } else if ((Object) event instanceof ImageLocatedEvent) {
            log.debug("ImageLocated: " + ((ImageLocatedEvent) (Object) event).getImageName());
            gui.onImageAnalyzed();
        } else if ((Object) event instanceof ScanStartedEvent) {
            gui.clearStatusBar();
            // The scan starts on the GUI with a count of 0 and the event's source.
            gui.onScanStarted(0, ((ScanStartedEvent) (Object) event).getSource());
        } else if ((Object) event instanceof ScanModeChangedEvent) {
            ScanModeChangedEvent modeEvent = (ScanModeChangedEvent) (Object) event;
            setAgentEnabled(modeEvent.isAgentEnabled());
        } else if (event instanceof ExitEvent) {
            // The connection is closed before the GUI exits.
            if (datastore != null) {
                datastore.close();
            }
            gui.exitApplication();
        } else if (event instanceof SubmissionRecordEvent) {
            // FAMILY records live in the local cache, and the GUI drops them only when the cache
            // removal succeeds. Other records go to the manager, whose reply arrives in
            // onSubmissionDeleted.
            SubmissionRecord record = ((SubmissionRecordEvent) event).getRecord();
            if (record.getCategory().equals(Category.FAMILY)) {
                if (CacheManager.getInstance().removeCachedRecord(record)) {
                    gui.removeSubmission(record);
                }
            } else if (datastore != null) {
                try {
                    datastore.deleteSubmission(record);
                } catch (DatastoreException e) {
                    log.error("Error deleting submission: ", e);
                }
            } else {
                log.error("Submission Delete Requested, but no datastore interface initialized.");
            }
        } else if ((Object) event instanceof SubscriptionEvent
                || (Object) event instanceof SubscriptionEvent2) {
            // nothing to do for these events
        } else if ((Object) event instanceof CacheUpdateRequest) {
            CacheDescriptionRecord cacheDescription = ((CacheUpdateRequest) (Object) event).getCacheDescription();
            // A request without a cache description is ignored.
            if (cacheDescription != null) {
                if (datastore != null) {
                    try {
                        datastore.addCacheDescription(cacheDescription);
                    } catch (DatastoreException e) {
                        log.error("Error requesting cache updates. ", e);
                    }
                } else {
                    log.error("Cache Update requested, but datastore interface not initialized.");
                }
            }
        } else if (event instanceof SelectedImageEvent) {
            ScanResult result = ((SelectedImageEvent) event).getImage();
            // The stored current image is what the note and keyhole handlers act on.
            setCurrentImage(result);
            gui.notifyResultSelected(result);
            // Extended info is requested only for results never queried, not NIST-cached and not
            // UNKNOWN; the request is published as a GetExtendedInfoListEvent, and the reply comes
            // through onExtendedInfo, which selects the result again.
            if (!result.getSignatureMatch().hasRecordBeenQueried() && !result.getSignatureMatch().isNistCached()) {
                //Our currently selected result may not have extended info, so we
                //request an update via datastore
                //don't need to do this for NIST images or Unknowns
                if (!result.matchCategory(Category.UNKNOWN)) {
                    List<ScanResult> resultList = new ArrayList<ScanResult>(1);
                    resultList.add(result);
                    EventBus.getInstance().publish(new GetExtendedInfoListEvent(resultList));
                }
            }
        } else if (event instanceof ClearImageEvent) {
            setCurrentImage(null);
            if (getGui() != null) {
                gui.notifyResultSelected(null);
            }
        } else if (event instanceof CreateImageNoteEvent) {
            //save a new image note
            ImageNote note = ((ImageNoteEvent) event).getNote();
            // Notes always apply to the current image; submitNote takes the image id from its
            // signature.
            submitNote(getCurrentImage(), note);
        } else if (event instanceof UpdateImageNoteEvent) {
            //update an image note
            ImageNote note = ((ImageNoteEvent) event).getNote();
            updateNote(getCurrentImage(), note);
        } else if (event instanceof DeleteImageNoteEvent) {
            //delete an image note
            ImageNote note = ((ImageNoteEvent) event).getNote();
            deleteNote(getCurrentImage(), note);
        } else if (event instanceof ExtractImagesRequestEvent) {
            // One chooser serves every result. After the first approved save of several, answering
            // yes to save-all stops further prompts. A cancel on a result that is not the last
            // asks whether to cancel the rest: yes ends the whole extraction, no skips only that
            // result. For example cancelling result 1 of 3 and answering no goes on to prompt for
            // result 2.
            ExtractImagesRequestEvent extractEvent = (ExtractImagesRequestEvent) event;
            boolean promptForDirectory = true;
            int index = 0;

            ImagePreviewFileChooser fc = new ImagePreviewFileChooser();
            for (ScanResult result : extractEvent.getImages()) {
                index++;

                // The chooser opens in the last folder used for this result's media type.
                fc.setDirectory(directoryForType(result.getMimeType()));
                fc.setItem(result);
                if (promptForDirectory) {
                    int retVal = fc.showSaveDialog(null);
                    if (retVal == JFileChooser.APPROVE_OPTION) {
                        if (index < extractEvent.getImageCount()) {
                            int opt = JOptionPane.showConfirmDialog(null, saveAllPrompt, saveAllTitle,
                                    JOptionPane.YES_NO_OPTION);
                            //save all automatically?
                            promptForDirectory = opt != JOptionPane.YES_OPTION;
                        }
                    } else {
                        //ask whether to cancel the remaining extractions
                        if (index < extractEvent.getImageCount()) {
                            int opt = JOptionPane.showConfirmDialog(null, cancelAllPrompt, cancelAllTitle,
                                    JOptionPane.YES_NO_OPTION);
                            if (opt == JOptionPane.YES_OPTION) {
                                //we're bailing for non-save cases.
                                return;
                            }
                        }
                        //we don't need to process this, but don't want to cancel unless the user tells us to.
                        continue;
                    }
                }
                File targetFile = fc.getSelectedFile();
                // The chosen file's parent is remembered per media type for the next extraction.
                setDirectoryForType(result.getMimeType(), targetFile.getParentFile());
                // The copy runs on extractPool. Its listener performs the copy and logs any
                // IOException, so a failed save is only written to the log.
                extractPool.add(new PendingImageSave(targetFile, result));
            }
        } else if (event instanceof ChangeFilterCriteriaEvent) {
            // Ignored while scanning. A dialog result of 0 changes nothing; any other result saves
            // the config to classifier.dat and applies it, and 2 also reindexes every result.
            if (!isScanning()) {
                ClassifierParametersDialog dialog = new ClassifierParametersDialog(null, gui.getClassifier().getConfig());
                dialog.setModal(true);
                dialog.setVisible(true);
                if (dialog.getResult() != 0) {
                    ImageClassifierConfig config = dialog.getConfig();
                    saveClassifierConfig(config);
                    gui.getClassifier().setConfig(config);
                    if (dialog.getResult() == 2) {
                        gui.getClassifier().reindexAll();
                    }
                }
                dialog.dispose();
            }
        } else if (event instanceof DeleteImagesByCategoryEvent
                || event instanceof DeleteImagesRequestEvent) {
            // During a scan the delete is held and a stop is requested only if the user agrees. If
            // the user declines, the held delete still runs when the scan ends; a second delete
            // during the same scan replaces the first.
            if (isScanning()) {
                //record that we got a delete request
                hasDeferredEvent = true;
                deferredEvent = event;
                //request deferment confirmation
                if (confirmStopScan()) {
                    stopScan(getCurrentCategoryId());
                }
            } else {
                //proceed with deletion
                handleDeferredEvent(event);
            }
        } else if (event instanceof MultipleImagesCategorizedEvent) {
            MultipleImagesCategorizedEvent categorizedEvent = (MultipleImagesCategorizedEvent) event;
            List<ScanResult> images = categorizedEvent.getImages();
            Category category = categorizedEvent.getCategory();
            // Each result is submitted on its own, so the views may refresh once per result.
            for (ScanResult result : images) {
                submitImage(result, category);
            }
        } else if (event instanceof ResetImageSizeEvent) {
            gui.applySearchFilter();
        } else if ((Object) event instanceof SignatureLookupEvent) {
            // A failed lookup shows an alert and publishes a ScanFailedEvent with the current
            // category; if that event reaches this listener, its branch stops the scan with that
            // code.
            log.debug("SigEvent: " + ((SignatureLookupEvent) (Object) event).getResult().getFilename());
            if (datastore != null) {
                SignatureLookupEvent sigEvent = (SignatureLookupEvent) (Object) event;
                try {
                    datastore.sendMatchingSignature(sigEvent.getResult(), sigEvent.getFileType());
                } catch (DatastoreException e) {
                    showAlert(e.getMessage());
                    EventBus.getInstance().publish(new ScanFailedEvent(getCurrentCategoryId()));
                    log.info("Error looking up image.", e);
                }
            }
        } else if (event instanceof GetExtendedInfoListEvent) {
            // A DatastoreException stops the loop, so later results in the list get no request.
            List<ScanResult> results = ((GetExtendedInfoListEvent) event).getImages();
            if (results != null) {
                if (datastore != null) {
                    try {
                        for (ScanResult result : results) {
                            log.debug("GetExtendedImageInfoEvent: " + result.getFilename());
                            datastore.updateExtendedInfo(result);
                        }
                    } catch (DatastoreException e) {
                        log.error("Error requesting extended image info. ", e);
                    }
                } else {
                    log.error("Image Info requested, but datastore interface not initialized.");
                }
            }
        } else if (event instanceof QueryReturnedEvent) {
            // Results arriving after scanning stopped are dropped before any thumbnail or GUI
            // work.
            if (!isScanning()) {
                log.debug("JJJ: isScanning() == false.  Returning.");
                return;
            }
            ScanResult result = ((QueryReturnedEvent) event).getResult();
            ThumbnailCache.getInstance().saveThumbnail(((QueryReturnedEvent) event).getResult());
            log.debug("JJJ: QueryReturned: " + result.getFilename());
            gui.onImageQueued(result);

            // While the gate is open, every path here releases it: at once when the filter is 0 or
            // the result does not match, or from a button when a match opens the dialog. Yes only
            // continues; No clears scanning, stops the agent for the current category and resets
            // the viewer before releasing.
            if (isQuerying()) {
                if (categoryFilter != 0) {
                    if (matchesCategoryFilter(result)) {
                        offlineDialog = new com.tortelix.viewer.dialog2.MessageDialog(gui,
                                matchFoundPrompt, matchFoundTitle,
                                new AbstractAction(yesText) {
                                    // Closed before the release: the next held result opens a
                                    // dialog of its own in offlineDialog.
                                    public void actionPerformed(ActionEvent actionEvent) {
                                        closeOfflineDialog();
                                        scanGate.release();
                                    }
                                },
                                new AbstractAction(noText) {
                                    public void actionPerformed(ActionEvent actionEvent) {
                                        setScanning(false);
                                        agent.stop(getCurrentCategoryId());
                                        getGui().getImageViewer().reset();
                                        scanGate.release();
                                        closeOfflineDialog();
                                    }
                                }
                        );
                        offlineDialog.setVisible(true);
                    } else {
                        scanGate.release();
                    }
                } else {
                    scanGate.release();
                }
            }
        } else if (event instanceof SaveKeyholeEvent) {
            KeyholeContainer container = ((SaveKeyholeEvent) event).getKeyholeContainer();
            saveKeyhole(getCurrentImage(), container);
        } else if (event instanceof DeleteKeyholeContainerEvent) {
            KeyholeContainer container = ((DeleteKeyholeContainerEvent) event).getKeyholeContainer();
            deleteKeyhole(getCurrentImage(), container);
        } else if (event instanceof UpdateKeyholeContainerEvent) {
            KeyholeContainer container = ((UpdateKeyholeContainerEvent) event).getKeyholeContainer();
            updateKeyhole(getCurrentImage(), container);
        } else if (event instanceof DeleteKeyholeContainerEvent) {
            KeyholeContainer container = ((DeleteKeyholeContainerEvent) event).getKeyholeContainer();
            deleteKeyhole(getCurrentImage(), container);
        } else if (event instanceof CategoryChangedEvent) {
            // The category is kept statically, where isRestrictedCategory reads it.
            currentCategory = ((CategoryChangedEvent) event).getNewCategory();
            if (getGui() != null) {
                gui.setCurrentCategory(currentCategory);
            }
        } else if (event instanceof CategoryChangeCompletedEvent) {
            Category category = ((CategoryChangeCompletedEvent) event).getCategory();
            if (getGui() != null) {
                gui.onCategorySelected(category);
            }
        } else if (event instanceof ProgressEvent) {
            // A category scan is starting: scanning is set and state reset. The crawler runs with
            // filter 0, which disables the gate so no result is held; other categories take the
            // event's mask and announce ScanCategoryStartedEvent with the event's count.
            setScanning(true);
            resetScanState();
            String categoryName = ((ProgressEvent) event).getCategoryName();
            if (!categoryName.equals(Controller.CRAWLER_NAME)) {
                setCategoryFilter(((ProgressEvent) event).getCategoryFilter());
                EventBus.getInstance().publish(
                        new ScanCategoryStartedEvent(categoryName, ((ProgressEvent) event).getCount()));
            } else {
                setCategoryFilter(0);
            }
        } else if (event instanceof MultipleScanEvent) {
            // The results already exist, so they are published straight away as a
            // ScanFinishedEvent with the event's mode.
            setScanning(true);
            resetScanState();
            setCategoryFilter(((MultipleScanEvent) event).getCategoryFilter());
            List<ScanResult> results = ((MultipleScanEvent) event).getResults();
            EventBus.getInstance().publish(new ScanFinishedEvent(results, ((MultipleScanEvent) event).getMode()));
        } else if (event instanceof ScanPauseRequest) {
            gui.setPaused(((ScanPauseRequest) event).isPaused());
        } else if (event instanceof ScanFailedEvent) {
            stopScan(((ScanFailedEvent) event).getStopCode());
        } else if (event instanceof SubmissionRecordDeletedEvent) {
            // A deleted submission's result goes back into the GUI's list, and its signature is
            // dropped from the cache by SHA-1.
            SubmissionRecordDeletedEvent deletedEvent = (SubmissionRecordDeletedEvent) event;
            gui.addSubmission(deletedEvent.getImage(), deletedEvent.getRecord());
            CacheManager.getInstance().removeCachedSignature(deletedEvent.getRecord().getSignature().getSha1());
        } else if (event instanceof LoginMessage) {
            showLoginDialog();
        } else if (event instanceof LogoutMessage) {
            logout();
        } else if (event instanceof GetNextSeedEvent) {
            // Seed requests are sent to whatever datastore is set; errors thrown here are only
            // logged, while errors the manager reports later come through onError as
            // CrawlStatusEvents.
            try {
                GetNextSeedEvent nextSeedEvent = (GetNextSeedEvent) event;
                datastore.requestNextSeed(nextSeedEvent.isForward(), nextSeedEvent.isBackward());
            } catch (DatastoreException e) {
                log.error("Error requesting next seed. ", e);
            }
        } else if (event instanceof CategorizeSeedEvent) {
            CategorizeSeedEvent catEvent = (CategorizeSeedEvent) event;
            try {
                datastore.categorizeSeed(catEvent.getRequest());
            } catch (DatastoreException e) {
                log.error("Error requesting next seed. ", e);
            }
        } else if (event instanceof LookupSeedEvent) {
            LookupSeedEvent lookupEvent = (LookupSeedEvent) event;
            try {
                datastore.lookupSeed(lookupEvent.getParameters());
            } catch (DatastoreException e) {
                log.error("Error looking up seed. ", e);
            }
        } else if (event instanceof ClearAllEvent) {
            resetScanState();
            setCurrentImage(null);
            gui.notifyResultSelected(null);
        } else if (event instanceof MimeTypesRequestEvent) {
            try {
                // The reply arrives through onMimeTypes as a MimeTypesResponseEvent.
                datastore.requestMimeTypes();
            } catch (DatastoreException e) {
                log.error("Error request mime types. ", e);
            }
        }
    }

    private boolean confirmStopScan() {
        return JOptionPane.showConfirmDialog(null, stopScanDeletePrompt,
                stopScanDeleteTitle, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    /**
     * Scanning is cleared first, then the stop request is published with the code, then the gate
     * is released so a scan held on it can move on to the stop.
     */
    private void stopScan(int stopCode) {
        log.debug("StopScanEvent received " + stopCode);
        setScanning(false);
        EventBus.getInstance().publish(new StopScanRequest(stopCode));
        scanGate.release();
    }

    /**
     * Returns null when the file is missing (silently), cannot be read, or holds an unknown class;
     * the constructor then keeps the classifier settings from the XML configuration.
     */
    private ImageClassifierConfig loadClassifierConfig() {
        File classifierConfigFile = new File(CONFIG_DIR + "classifier.dat");
        ObjectInputStream ois = null;
        ImageClassifierConfig config = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(classifierConfigFile));
            config = (ImageClassifierConfig) ois.readObject();
        } catch (FileNotFoundException e) {
            //ignore
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        return config;
    }

    /**
     * Java serialization into CONFIG_DIR; every error is ignored, so if the folder is missing the
     * new settings apply for this run only.
     */
    private void saveClassifierConfig(ImageClassifierConfig config) {
        File classifierConfigFile = new File(CONFIG_DIR + "classifier.dat");
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(classifierConfigFile));
            oos.writeObject(config);
        } catch (FileNotFoundException e) {
            //ignore
        } catch (IOException e) {
            //ignore
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }

    /**
     * A category delete asks only when the GUI holds images of that category. A list delete asks
     * with the image count and then deletes through DeleteImageHandler, whose callback removes
     * each deleted result and the affected folders from the GUI. When run after a scan,
     * currentCategoryId has already been reset to -1.
     */
    private void handleDeferredEvent(AppEvent event) {
        if (event instanceof DeleteImagesByCategoryEvent) {
            DeleteImagesByCategoryEvent deleteEvent = (DeleteImagesByCategoryEvent) event;
            if (getGui().hasImagesInCategory(deleteEvent.getCategoryId())) {
                int opt = JOptionPane.showConfirmDialog(null,
                        messages.getMessage("Controller.deleteAll.confirm",
                                Category.getCategory(deleteEvent.getCategoryId()).getCategoryName()),
                        deletePrompt, JOptionPane.YES_NO_OPTION);
                if (opt == JOptionPane.YES_OPTION) {
                    getGui().removeCategoryImages(deleteEvent.getCategoryId());
                }
            }
        } else if (event instanceof DeleteImagesRequestEvent) {
            DeleteImagesRequestEvent deleteEvent = (DeleteImagesRequestEvent) event;
            int opt = JOptionPane.showConfirmDialog(null,
                    messages.getMessage("Controller.delete.confirm",
                            Integer.valueOf(deleteEvent.getImageCount())), deletePrompt, JOptionPane.YES_NO_OPTION);
            if (opt == JOptionPane.YES_OPTION) {
                DeleteCallback callback = new DeleteCallback() {
                    public void onDeleted(List<ScanResult> deleted, Set<String> areas) {
                        for (ScanResult result : deleted) {
                            getGui().removeResult(result);
                        }
                        getGui().removeFolders(areas);
                    }
                };
                (new DeleteImageHandler(currentCategoryId, callback)).deleteFiles(deleteEvent.getImages());
            }
        }
    }

    /**
     * Clears the one-time not-submittable warning, the classifier, thumbnails and processed count
     * (both to -1), then refreshes the status bar.
     */
    private void resetScanState() {
        noSubmitWarned = false;
        getGui().clearClassifier();
        ThumbnailCache.getInstance().reset(-1);
        ProcessingStats.getInstance().setCount(-1);
        getGui().refreshStatusBar();
    }

    /**
     * Only video and image types are remembered; the path gets a trailing separator so it can be
     * used as a directory prefix.
     */
    private void setDirectoryForType(String mimeType, File file) {
        String separator = System.getProperty("file.separator");

        if (DefaultFileClassifier.isVideo(mimeType)) {
            videoDirectory = file.getPath() + separator;
        } else if (DefaultFileClassifier.isImage(mimeType)) {
            imageDirectory = file.getPath() + separator;
        }
    }

    /**
     * Types that are neither video nor image fall back to the data directory.
     */
    private String directoryForType(String mimeType) {
        String directory = Controller.dataDirectory;
        if (DefaultFileClassifier.isVideo(mimeType)) {
            directory = videoDirectory;
        } else if (DefaultFileClassifier.isImage(mimeType)) {
            directory = imageDirectory;
        }
        return directory;
    }

    /**
     * Close the currently shown message dialog.
     */
    protected void closeOfflineDialog() {
        // The field is shared by the offline dialog and the match dialog, so this disposes
        // whichever was created last; the reference is kept after dispose.
        if (offlineDialog != null) {
            offlineDialog.dispose();
        }
    }

    /**
     * The gate is enabled exactly when the mask is non-zero, so a mask of 0 lets every result
     * through.
     */
    private void setCategoryFilter(int filter) {
        categoryFilter = filter;
        setScanGateEnabled(categoryFilter != 0);
    }

    /**
     * Is the result in the filtered category set.
     *
     * @param result result in question
     * @return true if the result matches a filtered category
     */
    private boolean matchesCategoryFilter(ScanResult result) {
        // Bit i of the mask stands for category id i, checked for ids below the GUI's category
        // count. For example a mask of 5 (binary 101) with 3 categories tests ids 0 and 2: a
        // record matching id 2 returns true, one matching only id 1 returns false.
        if (categoryFilter != 0) {
            for (SubmissionRecord record : result.getSubmissionRecords()) {
                for (int i = 0; i < getGui().getCategoryCount(); i++) {
                    if ((1 << i & categoryFilter) != 0 && record.matchesCategoryId(i)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private boolean isQuerying() {
        return scanGate.isOpen();
    }

    /**
     * Submits the keyhole container for the given result.
     */
    private void saveKeyhole(ScanResult result, KeyholeContainer keyholeContainer) {
        // The container takes the image id from the current image's signature before it is
        // wrapped; the manager's reply arrives in onKeyholesSaved.
        keyholeContainer.setImageId(result.getSignatureMatch().getSignature().getId());
        KeyholeContainerData desc = new KeyholeContainerData(keyholeContainer);
        if (datastore != null) {
            try {
                datastore.submitKeyholes(desc, result);
            } catch (DatastoreException e) {
                log.error("Error requesting keyhole save. ", e);
            }
        } else {
            log.error("Keyhole save requested, but datastore interface not initialized.");
        }
    }

    private void updateKeyhole(ScanResult result, KeyholeContainer keyholeContainer) {
        // The container is marked for update before it is wrapped; the reply arrives in
        // onKeyholesChanged, which removes and re-adds it in the GUI.
        keyholeContainer.doUpdateKeyhole();
        KeyholeContainerData desc = new KeyholeContainerData(keyholeContainer);
        if (datastore != null) {
            try {
                datastore.updateKeyholes(desc, result);
            } catch (DatastoreException e) {
                log.error("Error requesting keyholes update. ", e);
            }
        } else {
            log.error("Keyhole update requested, but datastore interface not initialized.");
        }
    }

    private void deleteKeyhole(ScanResult result, KeyholeContainer keyholeContainer) {
        // Marked for deletion before wrapping; onKeyholesChanged then only removes it from the
        // GUI.
        keyholeContainer.doDeleteKeyhole();
        KeyholeContainerData desc = new KeyholeContainerData(keyholeContainer);
        if (datastore != null) {
            try {
                datastore.deleteKeyholes(desc, result);
            } catch (DatastoreException e) {
                log.error("Error requesting keyholes delete. ", e);
            }
        } else {
            log.error("Keyhole delete requested, but datastore interface not initialized.");
        }
    }

    private void deleteNote(ScanResult result, ImageNote note) {
        // The note is marked for deletion first; the manager's reply reaches onNoteRemoved.
        note.doDeleteNote();
        if (datastore != null) {
            try {
                datastore.deleteNote(note, result);
            } catch (DatastoreException e) {
                log.error("Error requesting note deletion. ", e);
            }

        } else {
            log.error("Note deletion requested, but datastore interface not initialized.");
        }
    }

    private void updateNote(ScanResult result, ImageNote note) {
        note.doUpdateNote();
        if (datastore != null) {
            try {
                datastore.updateNote(note, result);
            } catch (DatastoreException e) {
                log.error("Error requesting notes update. ", e);
            }
        } else {
            log.error("Update Notes requested, but datastore interface not initialized.");
        }
    }

    private void submitNote(ScanResult result, ImageNote note) {
        // The note takes the signature id of the result before it is sent; the reply reaches
        // onNoteSaved.
        note.setImageId(result.getSignatureMatch().getSignature().getId());
        if (datastore != null) {
            try {
                datastore.submitNote(note, result);
            } catch (DatastoreException e) {
                log.error("Error requesting notes submission. ", e);
            }
        } else {
            log.error("Submit Notes requested, but datastore interface not initialized.");
        }
    }

    public ScanResult getCurrentImage() {
        return currentImage;
    }

    public void setCurrentImage(ScanResult currentImage) {
        this.currentImage = currentImage;
    }

    private MainFrame getGui() {
        return gui;
    }

    /**
     * Views refresh only when submitImageRecord reports true.
     */
    private void submitImage(ScanResult result, Category category) {
        boolean submit = submitImageRecord(category, result, getUserStatus());
        if (submit) {
            getGui().refreshViews(false);
        }
    }

    /**
     * The first result that cannot be submitted in a scan shows an information message and returns
     * true; later ones return false quietly until resetScanState clears the flag. Submittable
     * results reuse this user's existing record under the new category, or build a new one. FAMILY
     * is stored locally and shown at once; other categories go to the manager and the GUI updates
     * in onImageSubmitted.
     */
    private boolean submitImageRecord(Category category, ScanResult result, UserStatus user) {
        boolean submit = false;

        if (!result.canSubmit() && !noSubmitWarned) {
            noSubmitWarned = true;
            JOptionPane.showMessageDialog(null, notSubmittableText,
                    notSubmittableTitle, JOptionPane.INFORMATION_MESSAGE);
            submit = true;
        } else if (result != null && category != null
                && result.canSubmit()) {
            // The existing record is cloned so the one attached to the result keeps its old
            // category until a submission is accepted.
            SubmissionRecord record = result.findExistingSubmission(user.getId());
            if (record == null) {
                record = new SubmissionRecord(result.getSignatureMatch().getSignature(),
                        user.getId(), category);
            } else {
                record = record.clone();
                record.setCategory(category);
            }

            if (category.equals(Category.FAMILY)) {
                //local storage
                if (CacheManager.getInstance().storeRecord(record)) {
                    // The local submission id -1 stands apart from manager ids; the result's
                    // record list is replaced by this single record.
                    record.setSubmissionId(-1L);
                    result.setImageId(record.getImageId());
                    record.setSubmittedDate(new Date());
                    record.setSubmitter(new Submitter(user));
                    //record the submission with the image
                    result.getSignatureMatch().getSubmissionRecords().clear();
                    result.addSubmission(record);
                    //push the update to the gui
                    getGui().onSubmissionAccepted(result, record);
                }
            } else {
                //remote storage
                if (datastore != null) {
                    try {
                        datastore.submitImage(record, result);
                    } catch (DatastoreException e) {
                        log.error("Error submitting image. ", e);
                    }
                } else {
                    log.error("Image submission requested, but datastore interface not initialized.");
                }
            }
            submit = true;
        }

        return submit;
    }

    /**
     * Null until the manager reports a status or a disconnected login installs an empty one.
     */
    public static UserStatus getUserStatus() {
        return userStatus;
    }

    public static void setUserStatus(UserStatus userStatus) {
        Controller.userStatus = userStatus;
    }

    /**
     * Admins count as owners of every submission; without a user status the answer is false.
     */
    public static boolean isOwnSubmission(Submitter submitter) {
        boolean isOwn = false;
        if (userStatus != null) {
            isOwn = submitter.getId() == userStatus.getId()
                    || userStatus.isAdmin();
        }
        return isOwn;
    }

    public static int getCurrentCategoryId() {
        return currentCategoryId;
    }

    /**
     * An instance setter that writes the static field shared with getCurrentCategoryId.
     */
    public void setCurrentCategoryId(int currentCategoryId) {
        Controller.currentCategoryId = currentCategoryId;
    }

    public static boolean isScanning() {
        return scanning;
    }

    /**
     * The gate is refreshed after each change so it reflects the new scanning state.
     */
    private void setScanning(boolean scanning) {
        Controller.scanning = scanning;
        scanGate.refresh();
    }

    public static boolean isAdminUser() {
        boolean isAdmin = false;
        if (userStatus != null) {
            isAdmin = userStatus.isAdmin();
        }
        return isAdmin;
    }

    public static boolean isCurrentUser(int userId) {
        return userStatus.getId() == userId;
    }

    public static ScaledFilter getScaledFilter() {
        return scaledFilter;
    }

    public static void setScaledFilter(ScaledFilter scaledFilter) {
        Controller.scaledFilter = scaledFilter;
    }

    /**
     * The four session counters grow only in onImageSubmitted and are not reset anywhere here.
     */
    public static int getIndecentCount() {
        return indecentCount;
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

    public static LicenseInfo getOfflineSettings() {
        return licenseInfo;
    }

    public static void setOfflineSettings(LicenseInfo offlineSettings) {
        Controller.licenseInfo = offlineSettings;
    }

    public static boolean isDemoMode() {
        return false;
    }

    /**
     * Copy the result to the location indicated by file.
     *
     * @param file   file location to save to
     * @param result result to get content from
     * @throws IOException if content cannot be retrieved or saved.
     */
    protected void copyResultFile(File file, ScanResult result) throws IOException {
        // Runs on the extract pool's thread. Cached entries are streamed from their cache record;
        // other results are copied from their full path on disk. Both copy a byte at a time.
        if (result instanceof CachedFileEntry) {
            InputStream input = ((CachedFileEntry) result).getCacheRecord().openStream();
            FileOutputStream fos = new FileOutputStream(file);
            int data;
            while ((data = input.read()) != -1) {
                fos.write(data);
            }
            fos.close();
        } else {
            File original = new File(result.getFullFilename());
            copyFile(original, file);
        }
    }

    /**
     * Copy inFile to outFile.
     *
     * @param inFile  input
     * @param outFile output
     * @throws IOException unexpected errors
     */
    public void copyFile(File inFile, File outFile) throws IOException {
        // Copies byte by byte without buffering and overwrites outFile.
        FileInputStream in = new FileInputStream(inFile);
        FileOutputStream out = new FileOutputStream(outFile);
        int c;

        while ((c = in.read()) != -1) {
            out.write(c);
        }

        in.close();
        out.close();

    }

    public static String getDataDirectory() {
        return dataDirectory;
    }

    /**
     * Pairs a target file with its result so the extract pool listener can run copyResultFile
     * later, off the event handler.
     */
    private static class PendingImageSave {
        private File file;
        private ScanResult image;

        public PendingImageSave(File file, ScanResult image) {
            setFile(file);
            setImage(image);
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public ScanResult getImage() {
            return image;
        }

        public void setImage(ScanResult image) {
            this.image = image;
        }
    }

    /**
     * Handles the responses of the manager connection.
     */
    public class ManagerCallbacks extends ManagerCallbackBase {
        /**
         * Reports an error; seed commands are passed on as crawl status events, others are shown to the user.
         */
        public void onError(int command, int errorCode, String message) {
            // Seed commands are compared by ordinal; their errors go out as a CrawlStatusEvent
            // with message and code, while errors from every other command open an alert dialog.
            if (command != ManagerMessage.E_VIEWER_COMMANDS.GET_NEXT_SEEDS.ordinal()
                    && command != ManagerMessage.E_VIEWER_COMMANDS.CATEGORIZE_SEED.ordinal()
                    && command != ManagerMessage.E_VIEWER_COMMANDS.LOOKUP_SEED.ordinal()) {
                showAlert(message);
            } else {
                EventBus.getInstance().publish(new CrawlStatusEvent(message, errorCode));
            }
        }

        public void onUserStatus(UserStatus status) {
            // Stores the status that performLogin checks for expiry and loginWithServer turns into
            // a license.
            Controller.setUserStatus(status);
        }

        public void onMatchingSignature(MatchingSignature signature) {
            EventBus.getInstance().publish(new MatchingSignatureEvent(signature));
        }

        public void onImageDeleted() {
            log.debug("Image deleted successfully");
        }

        public void onImageSubmitted(SubmissionRecord record, ScanResult result) {
            // Only CHILD, EXPLICIT, SAFE and INDECENT are counted; FAMILY submissions are stored
            // locally and do not come through here.
            if (record.getCategory().equals(Category.CHILD)) {
                ++Controller.childCount;
            } else if (record.getCategory().equals(Category.EXPLICIT)) {
                ++Controller.explicitCount;
            } else if (record.getCategory().equals(Category.SAFE)) {
                ++Controller.safeCount;
            } else if (record.getCategory().equals(Category.INDECENT)) {
                ++Controller.indecentCount;
            }
            getGui().onSubmissionAccepted(result, record);
        }

        public void onKeyholesSaved(KeyholeContainer container) {
            getGui().onKeyholeAdded(container);
        }

        public void onRequestCompleted() {
        }

        public void onKeyholesChanged(KeyholeContainer container) {
            // Updates reuse the remove-then-add path; a deleted container is only removed.
            getGui().onKeyholeRemoved(container);
            // a deleted container only leaves the list
            if (container.getRequestType() != ManagerMessage.E_VIEWER_COMMANDS.DELETE_KEYHOLE_CONTAINER) {
                getGui().onKeyholeAdded(container);
            }
        }

        public void onNoteSaved(ImageNote note) {
            getGui().onNoteAdded(note);
        }

        public void onNoteChanged(ImageNote note) {
            getGui().onNoteUpdated(note);
        }

        public void onNoteRemoved(ImageNote note) {
            getGui().onNoteRemoved(note);
        }

        public void onCacheUpdate(CacheUpdate update) {
            EventBus.getInstance().publish(new CacheUpdateEvent(update));
        }

        public void onCacheNumbersAvailable(CacheNumbersAvailable available) {
            if (available.getAvailableChildPornHashesCount() <= 0 && available.getAvailableSafeHashesCount() > 0) {
            }
        }

        public void onImagesDeleted() {
            EventBus.getInstance().publish(new ImageDeletedEvent());
        }

        public void onExtendedInfo(ScanResult result) {
            getGui().notifyResultSelected(result);
        }

        public void onSubmissionDeleted(SubmissionRecord record) {
            getGui().removeSubmission(record);
        }

        public void onSeedCategorized(SeedCategorizationResponse response) {
            EventBus.getInstance().publish(new SeedCategorizedEvent(response));
        }

        public void onSeedLookup(SeedLookupResponse response) {
            EventBus.getInstance().publish(new CrawlSeedRetrievedEvent(response));
        }

        public void onMimeTypes(MimeTypes types) {
            EventBus.getInstance().publish(new MimeTypesResponseEvent(types));
        }

        public void onKeywordConfiguration(KeywordConfiguration configuration) {
            EventBus.getInstance().publish(new KeywordsRetrievedEvent(configuration));
        }

        public void onClientAlert(ClientAlert alert) {
            log.debug("Received marketing message: " + alert);
            // The stored alert is sent back with the next start's marketing request.
            AlertStorage.saveAlert(alert);
        }

        public void onQueryReturned(ScanResult result) {
            // Wraps the result with its task id; processEvent's QueryReturnedEvent branch then
            // decides whether the scan continues.
            EventBus.getInstance().publish(new QueryReturnedEvent(result, result.getTaskId()));
        }

        public void onImageBytes(byte[] image) {
            // Raw image bytes from the manager go straight to the image viewer.
            getGui().getImageViewer().loadImage(image);
        }
    }
}
