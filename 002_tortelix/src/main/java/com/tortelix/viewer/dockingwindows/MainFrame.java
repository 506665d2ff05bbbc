/*
 * Builds and runs the main application window: an InfoNode docking root window of panel views, a
 * menu bar and toolbars gated by the user's access rights, and the blur, zoom and keyhole controls
 * that drive the image viewer panel. Construction starts a status log with worker listeners,
 * builds the panels, registers only the views the user may open, creates the image list manager,
 * subscribes to the event bus, then loads or creates the default layout. Scan callbacks update the
 * status bar and queue results through the status log into the image list manager, which the
 * thumbnail panel sorts and shows. Layouts are serialized perspective files in the perspectives
 * data directory. Reports are built from the manager's category lists as PDF or CSV files.
 */
package com.tortelix.viewer.dockingwindows;

import com.lowagie.text.DocumentException;
import com.tortelix.permissions.PermissionManager;
import com.tortelix.cachemanager.CacheManager;
import com.tortelix.events.LoginEvent;
import com.tortelix.viewer.events.ScanModeChangeEvent;
import com.tortelix.common.ImageClassifierConfig;
import com.tortelix.common.LaunchHTMLAction;
import com.tortelix.common.ResourceLoader;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.common.StatusListener;
import com.tortelix.common.StatusLog;
import com.tortelix.model.AppContext;
import com.tortelix.scan.CachedFileEntry;
import com.tortelix.scan.ScanResult;
import com.tortelix.model.ServerAddress;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventListener;
import com.tortelix.eventbus.EventBus;
import com.tortelix.jmx.JMXManager;
import com.tortelix.jmx.SRJMXHelper;
import com.tortelix.jmx.imagelists.ImageListsStatus;
import com.tortelix.jmx.prioritypool.PriorityPoolStatus;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.ImageListManager;
import com.tortelix.viewer.KeyholeViewerPanel;
import com.tortelix.viewer.LabeledSlider;
import com.tortelix.viewer.SwitchFactory;
import com.tortelix.viewer.ToolBarGroup;
import com.tortelix.viewer.ViewerComponent;
import com.tortelix.viewer.access.AccessRights;
import com.tortelix.viewer.actions2.CategoryAction;
import com.tortelix.viewer.actions2.ComponentToggleAction;
import com.tortelix.viewer.actions2.DelegatingToggleAction;
import com.tortelix.viewer.actions2.UrlAction;
import com.tortelix.viewer.categories.IconCategory;
import com.tortelix.viewer.crawler.CrawlLogPanel;
import com.tortelix.viewer.crawler.CrawlerPanel;
import com.tortelix.viewer.crawler.CrawlerPanel2;
import com.tortelix.viewer.dialog.NewEvaluationModeDialog;
import com.tortelix.viewer.events.ChangeKeyholeContainerEvent;
import com.tortelix.viewer.events.ExitEvent;
import com.tortelix.viewer.events.KeyholeAddedEvent;
import com.tortelix.viewer.events.KeyholeClearedEvent;
import com.tortelix.viewer.events.LoginMessage;
import com.tortelix.viewer.events.LogoutMessage;
import com.tortelix.viewer.events.ResetBlurEvent;
import com.tortelix.viewer.events.SaveKeyholeEvent;
import com.tortelix.viewer.actions.ActionHandler;
import com.tortelix.viewer.images.filters.ScaledFilter;
import com.tortelix.viewer.images.filters.ScaledFilterFactory;
import com.tortelix.viewer.status.CategoryListener;
import com.tortelix.viewer.status.SeedListener;
import com.tortelix.viewer.status.ToggleListener;
import com.tortelix.viewer.panels.BitziQueryPanel;
import com.tortelix.viewer.panels.ExifViewerPanel;
import com.tortelix.viewer.panels.ImageInfoPanel;
import com.tortelix.viewer.panels.KeyholesPanel;
import com.tortelix.viewer.panels.SubmissionsPanel;
import com.tortelix.viewer.panels.ViewNotesPanel;
import com.tortelix.viewer.perspective.PerspectiveFileChooser;
import com.tortelix.viewer.perspective.SavedPerspective;
import com.tortelix.viewer.report.ManageReportsDialog;
import com.tortelix.viewer.report.PdfSpecificationPanel;
import com.tortelix.viewer.report.CreateReportDialog;
import com.tortelix.viewer.report.ReportFileChooser;
import com.tortelix.viewer.report.ManageSessionsDialog;
import com.tortelix.viewer.report.ReportSpecificationPanel;
import com.tortelix.viewer.report.ReportStore;
import com.tortelix.viewer.model.CountSummary;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.report.model.ReportSpecification;
import com.tortelix.viewer.model.FileRecord;
import com.tortelix.viewer.report.pdf.ScanReportPdf;
import com.tortelix.viewer.statusbar.DefaultStatusController;
import com.tortelix.viewer.statusbar.StatusController;
import com.tortelix.viewer.thumbnail2.ThumbnailTabbedPanel;
import com.tortelix.viewer.about.AboutBoxDialog;
import com.tortelix.jmx.events.JmxToggleEvent;
import com.tortelix.viewer.thumbnail2.ThumbnailToolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.DockingWindowListener;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.SoftBlueIceDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;

import org.apache.commons.resources.Messages;
import org.apache.log4j.Logger;
import org.jdesktop.swingworker.SwingWorker;
import org.tigris.toolbar.ToolBarFactory;

/**
 * Three roles: bus events arrive in processEvent, DelegatingToggleAction toolbar clicks arrive in
 * handleAction, and the frame listens to its own window so that closing it publishes an ExitEvent.
 * Most panel lookups go through viewsByTitle, so any method that reaches a panel by title needs
 * that view to have been registered for the current user.
 */
public class MainFrame extends JFrame implements EventListener, ActionHandler, WindowListener {
    private final Logger log = Logger.getLogger(MainFrame.class.getName());
    /**
     * Window ids are the keys of the ViewMap built in initialize and the entries of
     * HOME_USER_VIEW_IDS, so each id must stay unique among the panels.
     */
    public static final int NOTES_PANEL_ID = 1;
    public static final int IMAGE_INFO_PANEL_ID = 3;
    public static final int KEYHOLES_PANEL_ID = 4;
    public static final int SUBMISSIONS_PANEL_ID = 5;
    public static final int IMAGE_VIEWER_PANEL_ID = 6;
    public static final int STATUS_BAR_PANEL_ID = 7;
    public static final int THUMBNAILS_PANEL_ID = 8;
    public static final int EXIF_PANEL_ID = 9;
    public static final int BITZI_PANEL_ID = 11;
    public static final int SCAN_PANEL_ID = 12;
    public static final int CRAWLER_PANEL_ID = 13;
    public static final int CRAWL_LOG_PANEL_ID = 14;
    public static final int LINKS_PANEL_ID = 15;
    /**
     * Joins the perspective directory and a layout file name in loadLayout and saveLayout.
     */
    protected static final String FILE_SEPARATOR = System.getProperty("file.separator");
    protected static final String PERSPECTIVES_DIR = "perspectives";
    /**
     * Read at startup and by Reset layout; initialize writes it from the default arrangement when
     * it can't be read, and getLayoutMenu ticks the saved layout with this file name.
     */
    private static final String DEFAULT_LAYOUT = "default.lay";
    /**
     * Layout file loaded by switchToHomeUserMode, and written from the default arrangement when
     * that load fails.
     */
    private static final String HOME_USER_LAYOUT = "homeUser.lay";
    protected SavedPerspective perspective;
    protected JMenuBar menuBar;
    protected RootWindow rootWindow;
    /**
     * MIN_ZOOM, MAX_ZOOM and DEFAULT_ZOOM set the keyhole slider built in getImageSizeToolBar: a
     * range of 10 to 200 that starts at 30.
     */
    public static final int MIN_ZOOM = 10;
    public static final int FULL_ZOOM = 100;
    public static final int ZOOM_STEP = 1;
    public static final int ICON_SIZE = 16;
    public static final int MAX_ZOOM = 200;
    public static final int MIN_WINDOW_WIDTH = 640;
    public static final int DEFAULT_ZOOM = 30;
    public static final int MAX_IMAGE_SIZE = 200;
    public static final int MIN_IMAGE_SIZE = 10;
    public static final int MIN_ZOOM_STEP = 1;
    protected static final String CHILD_PORN_ICON_PATH = "/com/tortelix/viewer/images/categories/ChildPorn.gif";
    protected static final String SAFE_ICON_PATH = "/com/tortelix/viewer/images/categories/newSafe.gif";
    protected static final String UNKNOWN_ICON_PATH = "/com/tortelix/viewer/images/categories/unknown.gif";
    protected static final String SEXUAL_ICON_PATH = "/com/tortelix/viewer/images/categories/Sexual.gif";
    protected static final String PERSONAL_ICON_PATH = "/com/tortelix/viewer/images/categories/Personal.gif";
    protected static final String GAMING_ICON_PATH = "/com/tortelix/viewer/images/categories/Gaming.gif";
    protected static final String SUGGESTIVE_ICON_PATH = "/com/tortelix/viewer/images/categories/Suggestive.gif";
    protected static final String BEHAVE_ICON_PATH = "/com/tortelix/viewer/images/categories/Behave.gif";
    /**
     * Static icons load once, at class initialization, and are shared by every frame and by the
     * static category actions below.
     */
    protected static final Icon SAFE_ICON = ResourceLoader.loadIcon(SAFE_ICON_PATH);
    protected static final Icon CHILD_PORN_ICON = ResourceLoader.loadIcon(CHILD_PORN_ICON_PATH);
    protected static final Icon SEXUAL_ICON = ResourceLoader.loadIcon(SEXUAL_ICON_PATH);
    protected static final Icon PERSONAL_ICON = ResourceLoader.loadIcon(PERSONAL_ICON_PATH);
    protected static final Icon GAMING_ICON = ResourceLoader.loadIcon(GAMING_ICON_PATH);
    protected static final Icon BEHAVE_ICON = ResourceLoader.loadIcon(BEHAVE_ICON_PATH);
    protected static final Icon SUGGESTIVE_ICON = ResourceLoader.loadIcon(SUGGESTIVE_ICON_PATH);
    protected static final Icon ICON16 = ResourceLoader.loadScaledIcon("/com/tortelix/viewer/images/icon16.png", 16);
    protected static final Icon SELECT_KEYHOLE_ICON = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/keyhole/select_keyhole.jpg");
    protected static final Icon SELECT_KEYHOLE_DOWN_ICON = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/keyhole/select_keyhole_down.jpg");
    protected static final Icon SAVE_KEYHOLE_ICON = ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/keyhole/save_keyhole_2.jpg");
    /**
     * Instance icons load with each frame; the two slider icons and the reset icon are used while
     * toolbarEntries builds the image size toolbar, so they must be declared above it.
     */
    protected final Icon defaultImageSizeIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/default-image-size.jpg");
    protected final Icon decreaseKeyholeIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/sliders/decrease-keyhole.jpg");
    protected final Icon increaseKeyholeIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/sliders/increase-keyhole.jpg");
    protected final Icon mineIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/categories/Mine.gif");
    protected final Icon notMineIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/categories/NotMine.gif");
    protected final Icon publicDomainIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/categories/PublicDomain.gif");
    /**
     * Clicks on this toggle are routed to handleAction, which recognises it by identity;
     * processEvent enables it on KeyholeAddedEvent and disables it on KeyholeClearedEvent.
     */
    protected final DelegatingToggleAction selectKeyholeAction = new DelegatingToggleAction(this, SELECT_KEYHOLE_TEXT, SELECT_KEYHOLE_ICON, SELECT_KEYHOLE_DOWN_ICON, false, false, -1);
    /**
     * Also routed to handleAction by identity; switchToHomeUserMode removes its toolbar button by
     * comparing each button's action with this object.
     */
    protected final DelegatingToggleAction saveKeyholeAction = new DelegatingToggleAction(this, SAVE_KEYHOLE_TEXT, SAVE_KEYHOLE_ICON, false, false, -1);
    /**
     * Queue that onImageQueued fills; the worker listeners added in initialize pass each queued
     * ScanResult to the image list manager, and registerJmxBeans names its JMX bean after this
     * log's name.
     */
    protected final StatusLog imageClassifier = new StatusLog("ImageClassifier");
    /**
     * Created disabled; setPerspective enables it once a perspective exists. With no perspective
     * yet it asks for a file through a chooser seeded from the current window, otherwise it shows
     * the save chooser for the current one; a failed save clears the perspective and disables this
     * action again.
     */
    protected final MenuAction saveLayoutAction = new MenuAction(SAVE_LAYOUT_TEXT, null, false) {
        public void actionPerformed(ActionEvent e) {
            // Assigns the field directly rather than through setPerspective, so the enabled state
            // is only updated by the failure branch below.
            if (perspective == null) perspective = choosePerspective(null);
            else perspective = showPerspectiveChooser(perspective);
            if (perspective != null) {
                if (!savePerspective(perspective)) {
                    setPerspective(null);
                }
            }
        }
    };
    /**
     * Reloads the default layout file; the boolean result is ignored, so if that file can't be
     * read the window keeps its current arrangement.
     */
    protected final MenuAction resetLayoutAction = new MenuAction(RESET_LAYOUT_TEXT, null, true) {
        public void actionPerformed(ActionEvent e) {
            loadLayout(getDefaultLayoutName());
        }
    };
    protected final MenuAction manageLogsAction = new MenuAction(MANAGE_LOGS_TEXT, null, true) {
        public void actionPerformed(ActionEvent e) {
            showReportOptions();
        }
    };
    protected final MenuAction generateReportAction = new MenuAction(GENERATE_REPORT_TEXT, null, true) {
        public void actionPerformed(ActionEvent e) {
            generateReport();
        }
    };
    protected final MenuAction quickReportAction = new MenuAction(QUICK_REPORT_TEXT, null, true) {
        public void actionPerformed(ActionEvent e) {
            generateQuickReport();
        }
    };
    /**
     * Starts disabled; onScanStopped and onScanFinished enable it, any ScanModeChangeEvent
     * disables it, and onLoginStatusChanged adds it to the Reports menu for users who are not home
     * users.
     */
    protected final MenuAction skinToneReportAction = new MenuAction(SKIN_TONE_REPORT_TEXT, null, false) {
        public void actionPerformed(ActionEvent e) {
            exportCsv();
        }
    };
    /**
     * Shares its enabled state rules with skinToneReportAction. The finally block puts the default
     * cursor back even when execute throws.
     */
    protected final MenuAction skinToneFilterAction = new MenuAction(SKIN_TONE_FILTER_TEXT, null, true) {
        public void actionPerformed(ActionEvent e) {
            ImageClassifier classifier = new ImageClassifier();
            try {
                MainFrame.this.setCursor(waitCursor);
                classifier.execute();
            } finally {
                MainFrame.this.setCursor(defaultCursor);
            }
        }
    };
    protected final MenuAction manageReportsAction = new MenuAction(MANAGE_REPORTS_TEXT, null, true) {
        public void actionPerformed(ActionEvent e) {
            showReportSettings();
        }
    };
    /**
     * Always builds a new perspective from the window, unlike Save layout; a successful save also
     * appends a ticked menu item for it to the Layout menu.
     */
    protected final MenuAction saveLayoutAsAction = new MenuAction(SAVE_LAYOUT_AS_TEXT, null) {
        public void actionPerformed(ActionEvent e) {
            perspective = choosePerspective(null);
            if (perspective != null) {
                if (!savePerspective(perspective)) {
                    setPerspective(null);
                } else {
                    addPerspectiveMenuItem(perspective, true);
                }
            }
        }
    };
    /**
     * The chooser opens with the current perspective; a null return from it clears the perspective
     * and nothing is read. On a failed read the cursor is reset and the perspective cleared again
     * so Save layout is disabled.
     */
    protected final MenuAction loadLayoutAction = new MenuAction(LOAD_LAYOUT_TEXT, null) {
        public void actionPerformed(ActionEvent e) {
            setPerspective(showPerspectiveChooser(perspective));
            if (getPerspective() != null) {
                setWaitCursor(true);
                if (!readPerspective(getPerspective().getFile())) {
                    setWaitCursor(false);
                    setPerspective(null);
                }
            }
        }
    };
    /**
     * The modal dialog is shown from a later event-queue task, so this handler returns before the
     * modal loop starts blocking.
     */
    protected final MenuAction cacheUpdateAction = new MenuAction(CACHE_UPDATE_TEXT, null) {
        public void actionPerformed(ActionEvent e) {
            final CacheManagerDialog manageDialog = CacheManagerDialog.getInstance();
            manageDialog.setModal(true);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    manageDialog.setVisible(true);
                }
            });
        }
    };
    /**
     * Publishes true for field mode and false for forensics mode; this frame's own processEvent
     * reacts to either by disabling the skin-tone actions.
     */
    protected final MenuAction fieldModeAction = new MenuAction(FIELD_MODE_TEXT, null) {
        public void actionPerformed(ActionEvent e) {
            EventBus.getInstance().publish(new ScanModeChangeEvent(true));
        }
    };
    protected final MenuAction forensicsModeAction = new MenuAction(FORENSICS_MODE_TEXT, null) {
        public void actionPerformed(ActionEvent e) {
            EventBus.getInstance().publish(new ScanModeChangeEvent(false));
        }
    };
    /**
     * Logout publishes LogoutMessage through postEvent, and login publishes LoginMessage through
     * postStopEvent; showLoginStatus swaps the File menu item between these two actions.
     */
    protected final MenuAction logoutAction = new MenuAction(LOGOUT_TEXT, null) {
        public void actionPerformed(ActionEvent e) {
            postEvent();
        }
    };
    protected final MenuAction loginAction = new MenuAction(LOGIN_TEXT, null) {
        public void actionPerformed(ActionEvent e) {
            postStopEvent();
        }
    };
    protected final Object[] keyholeToolbarItems = {selectKeyholeAction, saveKeyholeAction, null};
    /**
     * These static actions are created at class initialization, so their enabled flags come from
     * the user status that canSubmit sees at that moment; a later login does not re-evaluate them.
     */
    protected static final CategoryAction safeCategoryAction =
            new CategoryAction(SAFE_ICON, Category.SAFE, canSubmit(Category.SAFE));
    protected static final CategoryAction explicitCategoryAction =
            new CategoryAction(SEXUAL_ICON, Category.EXPLICIT, canSubmit(Category.EXPLICIT));
    protected static final CategoryAction childCategoryAction =
            new CategoryAction(CHILD_PORN_ICON, Category.CHILD, canSubmit(Category.CHILD));
    protected static final CategoryAction familyCategoryAction =
            new CategoryAction(PERSONAL_ICON, Category.FAMILY, canSubmit(Category.FAMILY));
    protected static final CategoryAction gamingCategoryAction =
            new CategoryAction(GAMING_ICON, Category.GAMING, canSubmit(Category.GAMING));
    protected static final CategoryAction indecentCategoryAction =
            new CategoryAction(SUGGESTIVE_ICON, Category.INDECENT, canSubmit(Category.INDECENT));
    protected static final CategoryAction deviantCategoryAction =
            new CategoryAction(BEHAVE_ICON, Category.DEVIANT, canSubmit(Category.INDECENT));
    /**
     * Static fields initialize in textual order, so every static field that reads one of the
     * strings below must be declared after it. Instance fields, such as the actions above that use
     * SAVE_LAYOUT_TEXT, run after all static initialization and can use them.
     */
    protected static Messages messages = ResourcesSingleton.getResources(
            "com.tortelix.viewer.resources.clientViewer", true);
    protected static final String TITLE_STRING = messages.getMessage("DockingWindowsFrame.titleString");
    protected static final String PROMPT_DESCRIPTION =
            messages.getMessage("DockingWindowsFrame.prompt.description");
    protected static final String URL_HELP = messages.getMessage("DockingWindowsFrame.url.help");
    protected static final String STATUS_OFFLINE = messages.getMessage("DockingWindowsFrame.status.offline");
    protected static final String GENERATING_REPORT_PROMPT =
            messages.getMessage("DockingWindowsFrame.prompt.report.generating");
    protected static final String NOTES_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.notes");
    protected static final String IMAGE_INFO_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.imageInfo");
    protected static final String KEYHOLES_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.keyholes");
    protected static final String SUBMISSIONS_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.submissions");
    protected static final String IMAGE_VIEWER_TITLE =
            messages.getMessage("DockingWindowsFrame.panel.title.imageViewer");
    protected static final String STATUS_BAR_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.statusBar");
    protected static final String THUMBNAILS_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.thumbnails");
    protected static final String EXIF_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.exif");
    protected static final String BITZI_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.bitzi");
    protected static final String CRAWLER_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.crawler");
    protected static final String CRAWL_LOG_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.crawlogpanel");
    protected static final String LINKS_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.linkspanel");
    protected static final String SCAN_TITLE = messages.getMessage("DockingWindowsFrame.panel.title.scanpanel");
    protected static final String SELECT_KEYHOLE_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.keyhole.select");
    protected static final String SAVE_KEYHOLE_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.keyhole.save");
    protected static final String SAVE_LAYOUT_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.layout.save");
    protected static final String RESET_LAYOUT_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.layout.reset");
    protected static final String MANAGE_LOGS_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.logs.manage");
    protected static final String GENERATE_REPORT_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.report.generate");
    protected static final String QUICK_REPORT_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.quickReport.generate");
    protected static final String SKIN_TONE_REPORT_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.report.skintone");
    protected static final String SKIN_TONE_FILTER_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.filter.skintone");
    protected static final String MANAGE_REPORTS_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.report.manage");
    protected static final String SAVE_LAYOUT_AS_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.layout.save.as");
    protected static final String LOAD_LAYOUT_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.layout.load");
    protected static final String CACHE_UPDATE_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.cache.update");
    protected static final String FIELD_MODE_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.mode.field");
    protected static final String FORENSICS_MODE_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.mode.forensics");
    protected static final String LOGOUT_TEXT = messages.getMessage("DockingWindowsFrame.action.title.logout");
    protected static final String LOGIN_TEXT = messages.getMessage("DockingWindowsFrame.action.title.login");
    protected static final String EXIT_TEXT = messages.getMessage("DockingWindowsFrame.action.title.exit");
    protected static final String HELP_TEXT = messages.getMessage("DockingWindowsFrame.action.title.help");
    protected static final String ABOUT_TEXT = messages.getMessage("DockingWindowsFrame.action.title.about");
    protected static final String DEBUG_TEXT = messages.getMessage("DockingWindowsFrame.action.title.debug");
    protected static final String JMX_TEXT = messages.getMessage("DockingWindowsFrame.action.title.jmx");
    protected static final String KEYHOLE_TEXT = messages.getMessage("DockingWindowsFrame.action.title.keyhole");
    protected static final String SUBMIT_TEXT = messages.getMessage("DockingWindowsFrame.action.title.submit");
    protected static final String FILE_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.file");
    protected static final String CATEGORY_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.category");
    protected static final String THUMBNAIL_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.thumbnail");
    protected static final String IMAGE_SIZE_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.imageSize");
    protected static final String KEYHOLE_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.keyhole");
    protected static final String REPORTS_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.reports");
    protected static final String HELP_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.help");
    protected static final String LAYOUT_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.layout");
    protected static final String WINDOW_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.window");
    protected static final String VIEW_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.view");
    protected static final String TOOLBAR_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.toolbar");
    protected static final String SCAN_MODE_MENU_TITLE = messages.getMessage("DockingWindowsFrame.menu.title.scanMode");
    protected static final String RESIZE_IMAGE_TEXT =
            messages.getMessage("DockingWindowsFrame.action.title.resizeImage");
    protected static final String EVALUATION_MODE_TEXT =
            messages.getMessage("DockingWindowsFrame.evaluationMode.text");
    protected static final String EVALUATION_MODE_TITLE =
            messages.getMessage("DockingWindowsFrame.evaluationMode.title");
    /**
     * Resets the image viewer; getImageSizeToolBar adds it to the keyhole toolbar after the zoom
     * slider.
     */
    protected final MenuAction resizeImageAction = new MenuAction(RESIZE_IMAGE_TEXT, defaultImageSizeIcon) {
        public void actionPerformed(ActionEvent e) {
            getImageViewer().reset();
        }
    };
    /**
     * Exit doesn't stop the program directly; see publishEvent and exitApplication.
     */
    protected final MenuAction exitAction = new MenuAction(EXIT_TEXT, null) {
        public void actionPerformed(ActionEvent e) {
            publishEvent();
        }
    };
    /**
     * Array order fixes the category toolbar's button order: index 0 is the safe action, which
     * getCategoryToolBar hides and updateSafeCategoryButtons reveals along with indexes 1 and 2.
     */
    protected static final Object[] categoryActions = {safeCategoryAction, explicitCategoryAction,
                                                       childCategoryAction, familyCategoryAction,
                                                       gamingCategoryAction, indecentCategoryAction,
                                                       deviantCategoryAction};
    /**
     * Opens the help URL read from the resource bundle.
     */
    protected static final LaunchHTMLAction helpAction = new LaunchHTMLAction(HELP_TEXT, null,
                                                          URL_HELP);
    /**
     * A modal about box, centred on the screen because no parent component is given for its
     * location.
     */
    protected final MenuAction aboutAction = new MenuAction(ABOUT_TEXT, null, true) {
        public void actionPerformed(ActionEvent e) {
            AboutBoxDialog dialog = new AboutBoxDialog();
            dialog.setModal(true);
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
    };
    protected static final UrlAction debugAction = new UrlAction(DEBUG_TEXT, null,
                                                          null);
    /**
     * Flips jmxIntegrated and posts the new value in a JmxToggleEvent, so the menu tick and the
     * posted value stay in step as long as only this action changes the flag.
     */
    protected final MenuAction jmxAction = new MenuAction(JMX_TEXT, null) {
        public void actionPerformed(ActionEvent e) {
            jmxIntegrated = !jmxIntegrated;
            EventBus.getInstance().post(new JmxToggleEvent(jmxIntegrated));
        }
    };
    /**
     * Toggled by jmxAction. Its menu item appears only when the tortelix.jmx.integrate system
     * property is set.
     */
    protected boolean jmxIntegrated = false;
    /**
     * Runs while the frame is being constructed, before the constructor body, and fills
     * imageSizeToolBar, filterToolBar and the four blur buttons. Those fields are declared below
     * without initializers, so they keep the values set here; giving any of them an initializer
     * would reset it after this line runs.
     */
    protected final ToolBarGroup[] toolbarEntries = new ToolBarGroup[] {new ToolBarGroup(BorderLayout.NORTH,
                                                                                         getImageSizeToolBar(), true),
                                                                        new ToolBarGroup(BorderLayout.EAST,
                                                                                         getFilterToolBar(), true)};
    /**
     * Filled by initCategoryIcons and handed to the thumbnail panel in initPanels, so it must be
     * set before initPanels; getCategoryCount reads its length.
     */
    protected IconCategory[] iconCategories;
    /**
     * Every panel the frame knows about, whether or not the user may see it; refreshViews and
     * onLoginStatusChanged walk this array, while viewsByTitle holds only the registered views.
     */
    protected DockingWindowInfo[] panels;
    /**
     * Views kept for home users; refreshViews removes every panel whose id is missing from this
     * list.
     */
    protected static final Integer[] HOME_USER_VIEW_IDS = {IMAGE_INFO_PANEL_ID, IMAGE_VIEWER_PANEL_ID,
                                                           STATUS_BAR_PANEL_ID, THUMBNAILS_PANEL_ID,
                                                           SCAN_PANEL_ID};
    protected final Set<Integer> homeUserViewIdSet = new HashSet<Integer>(Arrays.asList(HOME_USER_VIEW_IDS));
    /**
     * Keyed by the localized panel title, so two panels with the same title text would share one
     * entry; removeView deletes entries, after which lookups by that title return null.
     */
    protected HashMap<String, ClosableDockView> viewsByTitle = new HashMap<String, ClosableDockView>();
    /**
     * The status controller, built lazily by getStatusBar; its view is both a docking panel and
     * the frame's south component.
     */
    protected StatusController panelsToolBar;
    protected JMenu categoryMenu;
    protected JMenuItem childMenuItem;
    protected JMenuItem indecentMenuItem;
    protected JMenuItem explicitMenuItem;
    protected JMenuItem deviantMenuItem;
    protected JMenuItem safeMenuItem;
    protected JMenu fileMenu;
    protected JMenuItem exitMenuItem;
    protected JMenu viewMenu;
    protected JMenu layoutMenu;
    protected JMenu reportsMenu;
    protected JToolBar categoryToolBar;
    protected JToolBar imageSizeToolBar;
    protected JToolBar filterToolBar;
    protected JMenu helpMenu;
    protected JMenu scanModeMenu;
    protected JCheckBoxMenuItem fieldModeMenuItem;
    protected ButtonGroup scanModeGroup;
    protected JCheckBoxMenuItem forensicsMenuItem;
    protected AppContext appContext;
    protected JMenuItem cacheUpdateMenuItem;
    protected ImageListManager classifierPanel;
    protected ViewerComponent viewerComponent;
    protected ButtonGroup perspectiveGroup;
    /**
     * Number of worker listeners that initialize adds to the status log; as an instance
     * initializer it is set before the constructor body calls initialize.
     */
    protected int listenerCount = 4;
    protected ThumbnailToolbar thumbnailToolbar;
    protected ReportStore reportStore;
    protected DockingWindowListener dockingListener;
    protected JCheckBoxMenuItem categoryMenuItem;
    protected JMenu toolbarMenu;
    protected JMenuItem loginMenuItem;
    protected JMenuItem familyMenuItem;
    protected JToggleButton blur0Button;
    protected JToggleButton blur30Button;
    protected JToggleButton blur60Button;
    protected JToggleButton blur100Button;
    protected JMenuItem gamingMenuItem;
    /**
     * Indexes into blurFilters, used by the four blur buttons.
     */
    protected static final int BLUR_INDEX_0 = 0;
    protected static final int BLUR_INDEX_30 = 1;
    protected static final int BLUR_INDEX_60 = 2;
    protected static final int BLUR_INDEX_100 = 3;
    protected String layoutExtension;
    /**
     * Static, so the blur toggle buttons of every MainFrame instance share one exclusive group.
     */
    protected static final ButtonGroup blurButtonGroup = new ButtonGroup();
    protected static final ScaledFilter[] blurFilters = new ScaledFilter[4];
    /**
     * The offsets evaluate to 0, 7, 14 and 21 (8*2-2 and 8*3-3), one per blur index; each becomes
     * a ScaledFilter created with 1 and that offset.
     */
    protected static int[] blurFilterOffsets = {0, 7, 8 * 2 - 2, 8 * 3 - 3};

    static {
        // One filter per offset; blurFilters and blurFilterOffsets both have four entries, so the
        // loop bound fits both.
        for (int i = 0; i < blurFilters.length; i++) {
            blurFilters[i] = ScaledFilterFactory.createScaledFilter(1,
                    blurFilterOffsets[i]);
        }
    }

    /**
     * Four offsets, 0, 2, 5 and 12, turned into the filters passed to the thumbnail toolbar.
     */
    protected static int[] thumbnailFilterOffsets = {0, 2, 5, 12};
    protected static final ScaledFilter[] thumbnailFilters = new ScaledFilter[4];

    static {
        for (int i = 0; i < thumbnailFilters.length; i++) {
            thumbnailFilters[i] = ScaledFilterFactory.createScaledFilter(1,
                    thumbnailFilterOffsets[i]);
        }
    }

    protected static final Icon BLUR_0_ICON =
            ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/blur/blur-0.jpg");
    protected static final Icon BLUR_30_ICON =
            ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/blur/blur-30.jpg");
    protected static final Icon BLUR_60_ICON =
            ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/blur/blur-60.jpg");
    protected static final Icon BLUR_100_ICON =
            ResourceLoader.loadIcon("/com/tortelix/viewer/images/toolbar/blur/blur-100.jpg");
    protected static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    protected static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    static {
        // Runs after the blurFilters loop above, so index 2 (BLUR_INDEX_60) already exists; this
        // matches the 60 blur button being selected when it is created.
        Controller.setScaledFilter(blurFilters[2]);
    }

    /**
     * Only field initializers run here: initialize is never called, so no views, menu bar or
     * layout are set up.
     */
    public MainFrame() {

    }

    /**
     * UNKNOWN and CAUTION get no icon; the array goes to the thumbnail panel, and its length is
     * getCategoryCount.
     */
    protected void initCategoryIcons() {
        iconCategories = new IconCategory[] {new IconCategory(Category.UNKNOWN, null),
                                             new IconCategory(Category.CAUTION, null),
                                             new IconCategory(Category.INDECENT, SUGGESTIVE_ICON),
                                             new IconCategory(Category.EXPLICIT, SEXUAL_ICON),
                                             new IconCategory(Category.CHILD, CHILD_PORN_ICON),
                                             new IconCategory(Category.DEVIANT, BEHAVE_ICON),
                                             new IconCategory(Category.GAMING, GAMING_ICON),
                                             new IconCategory(Category.SAFE, SAFE_ICON),
                                             new IconCategory(Category.FAMILY, PERSONAL_ICON)};
    }

    /**
     * Needs iconCategories set first for the thumbnail panel, and uses toolbarEntries and the
     * status bar view, which are ready by the time initialize calls this. Each entry pairs a
     * window id, localized title, icon and component; the extra booleans pass through to
     * DockingWindowInfo.
     */
    protected void initPanels() {
        panels = new DockingWindowInfo[] {new DockingWindowInfo(NOTES_PANEL_ID, NOTES_TITLE, ICON16, new ViewNotesPanel()),
                                     new DockingWindowInfo(IMAGE_INFO_PANEL_ID, IMAGE_INFO_TITLE, ICON16,
                                                      new ImageInfoPanel()),
                                     new DockingWindowInfo(KEYHOLES_PANEL_ID, KEYHOLES_TITLE, ICON16, new KeyholesPanel()),
                                     new DockingWindowInfo(SUBMISSIONS_PANEL_ID, SUBMISSIONS_TITLE, ICON16,
                                                      new SubmissionsPanel()),
                                     new DockingWindowInfo(IMAGE_VIEWER_PANEL_ID, IMAGE_VIEWER_TITLE, ICON16,
                                                      new KeyholeViewerPanel(toolbarEntries)),
                                     new DockingWindowInfo(STATUS_BAR_PANEL_ID, STATUS_BAR_TITLE, ICON16,
                                                      getStatusBar().getView(), true, false),
                                     new DockingWindowInfo(THUMBNAILS_PANEL_ID, THUMBNAILS_TITLE, ICON16, new ThumbnailTabbedPanel(
                        getThumbnailSizeState(), iconCategories)),
                                     new DockingWindowInfo(EXIF_PANEL_ID, EXIF_TITLE, ICON16,
                                                      new ExifViewerPanel()),
                                     new DockingWindowInfo(BITZI_PANEL_ID, BITZI_TITLE, ICON16, new BitziQueryPanel()),
                                     new DockingWindowInfo(CRAWLER_PANEL_ID, CRAWLER_TITLE, ICON16, new CrawlerPanel(),
                                                      true, true),
                                     new DockingWindowInfo(CRAWL_LOG_PANEL_ID, CRAWL_LOG_TITLE, ICON16, new CrawlLogPanel(),
                                                      true, true),
                                     new DockingWindowInfo(LINKS_PANEL_ID, LINKS_TITLE, ICON16, new CrawlerPanel2(),
                                                      true, true),
                                     new DockingWindowInfo(SCAN_PANEL_ID, SCAN_TITLE, ICON16,
                                                      new ScanDirectorySelectionToolbar(), true,
                                                      false)};
    }

    public int getCategoryCount() {
        return iconCategories.length;
    }

    protected String getDefaultLayoutName() {
        return DEFAULT_LAYOUT;
    }

    /**
     * Read lazily from the resource bundle and cached; showPerspectiveChooser and loadPerspectives
     * both compare file names against it.
     */
    protected String getLayoutExtension() {
        if (layoutExtension == null) {
            layoutExtension = messages.getMessage("DockingWindowsFrame.extension.layout");
        }
        return layoutExtension;
    }

    /**
     * Uses a freshly constructed ImageClassifierConfig.
     */
    public MainFrame(AppContext appContext, UserStatus status) {
        this(appContext, status, new ImageClassifierConfig());
    }

    /**
     * appContext is stored before initialize because menu building reads appContext.isFieldMode
     * for the scan mode items.
     */
    public MainFrame(AppContext context, UserStatus status, ImageClassifierConfig config) {
        appContext = context;
        initialize(status, config);
    }

    /**
     * Order matters throughout: icons before panels, panels before views, views before the
     * classifier (it needs the thumbnail view), the classifier before listeners and the JMX beans,
     * and the root window before layout loading.
     */
    private void initialize(UserStatus status, ImageClassifierConfig config) {
        // The log is cleared and started before workers are added, so the frame begins with an
        // empty queue.
        imageClassifier.clear();
        imageClassifier.start();
        for (int i = 0; i < listenerCount; i++) {
            // Each worker reads classifierPanel when a result arrives, not when it is added, so
            // results are handed to whichever manager getClassifier returns at that time.
            imageClassifier.addWorker(new StatusListener() {
                public void onStatus(Object result) {
                    ScanResult r = (ScanResult) result;
                    getClassifier().addImage2(r);
                }

                public void onDone() {
                }
            });
        }
        initCategoryIcons();
        initPanels();
        setTitle(TITLE_STRING);

        ViewMap viewMap = new ViewMap();
        for (DockingWindowInfo panel : panels) {
            ClosableDockView itemView = null;
            // Views the user may not open are left out of both the ViewMap and viewsByTitle, so
            // those panels are never shown and can't be found by title.
            if (AccessRights.canAccessWindow(status, panel)) {
                itemView = new ClosableDockView(panel.getTitle(), panel.getIcon(),
                                                   panel.getComponent(), panel.isClosable());
                viewMap.addView(panel.getWindowId(), itemView);
                viewsByTitle.put(panel.getTitle(), itemView);
            }
        }
        // The classifier's lists exist before registerEventListeners registers their MBean.
        initClassifier(config);
        registerEventListeners();

        // The root window takes every registered view; the menu bar is built afterwards because
        // the View menu reads viewsByTitle.
        rootWindow = DockingUtil.createRootWindow(viewMap, true);
        setJMenuBar(getMainMenuBar());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(rootWindow, BorderLayout.CENTER);
        getContentPane().add(getStatusBar().getView(), BorderLayout.SOUTH);
        pack();

        //Setting the theme
        rootWindow.getRootWindowProperties().addSuperObject(new SoftBlueIceDockingTheme().getRootWindowProperties());

        //Setting another title bar style
        RootWindowProperties properties2 = PropertiesUtil.createTitleBarStyleRootWindowProperties();

        rootWindow.getRootWindowProperties().addSuperObject(properties2);

        // With no readable default layout, as on a first start, the views are split by
        // arrangeDefaultSplits and the frame is maximized before that arrangement is written.
        if (!loadLayout(getDefaultLayoutName())) {
            arrangeDefaultSplits();
            maximizeWindow();
            // Written once, so that Reset layout and the layout list have the default to load.
            saveLayout(getDefaultLayoutName());
        }

        // initClassifier (above) needs the thumbnails view registered, and loadThumbnailsData needs
        // the classifier.
        loadThumbnailsData();
        // Each registered view gets the shared close listener, so closing a view unticks its
        // Window menu item.
        for(int i = 0; i < viewMap.getViewCount(); i++) {
            viewMap.getViewAtIndex(i).addListener(getDockingListener());
        }
    }

    /**
     * Read through Controller each time, so it reflects the latest login.
     */
    protected UserStatus getUserStatus() {
        return Controller.getUserStatus();
    }

    /**
     * Backs logoutAction; the action name and the message differ from the method name.
     */
    protected void postEvent() {
        EventBus.getInstance().publish(new LogoutMessage());
    }

    /**
     * Backs loginAction by publishing a LoginMessage.
     */
    protected void postStopEvent() {
        EventBus.getInstance().publish(new LoginMessage());
    }

    /**
     * One ViewCloseListener is created on first use and shared by every view.
     */
    protected DockingWindowListener getDockingListener() {
        if (dockingListener == null)
                dockingListener = new ViewCloseListener();
        return dockingListener;
    }

    /**
     * When isLoggedIn is true the evaluation mode dialog is shown instead; otherwise a modal
     * dialog for managing sessions opens. The same guard opens each of the report methods below.
     */
    protected void showReportOptions() {
        if (isLoggedIn()) {
            NewEvaluationModeDialog.getInstance().showDialog(false).setVisible(true);
        } else {
            ManageSessionsDialog reportDialog = new ManageSessionsDialog(this);
            reportDialog.setModal(true);
            reportDialog.setVisible(true);
        }
    }

    /**
     * Behind the same guard, opens a modal dialog over the shared ReportStore.
     */
    protected void showReportSettings() {
        if (isLoggedIn()) {
            NewEvaluationModeDialog.getInstance().showDialog(false).setVisible(true);
        } else {
            ManageReportsDialog manageDialog = new ManageReportsDialog(this, getReportGenerator());
            manageDialog.setModal(true);
            manageDialog.setVisible(true);
        }
    }

    /**
     * The modal dialog edits a fresh ScanSnapshot. If it isn't cancelled, a ReportGenerationWorker
     * fills that snapshot in the background while a ProgressMonitor from 0 to 100 follows its
     * progress events; the monitor may pop up after just 1 ms.
     */
    protected void generateReport() {
        if (isLoggedIn()) {
            NewEvaluationModeDialog.getInstance().showDialog(false).setVisible(true);
        } else {
            ScanSnapshot report = new ScanSnapshot();
            final CreateReportDialog reportDialog = new CreateReportDialog(report);
            reportDialog.setModal(true);
            reportDialog.setVisible(true);
            if (!reportDialog.isCanceled()) {
                final ProgressMonitor progressMonitor = new ProgressMonitor(MainFrame.this, GENERATING_REPORT_PROMPT, "", 0, 100);
                progressMonitor.setProgress(0);
                progressMonitor.setMillisToDecideToPopup(1);
                final SwingWorker<Void, Void> worker = new ReportGenerationWorker(report);
                worker.addPropertyChangeListener(new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Only progress events are handled; SwingWorker fires them on the event
                        // thread, so the monitor can be updated directly.
                        if ("progress".equals(evt.getPropertyName())) {
                            int progress = (Integer) evt.getNewValue();
                            progressMonitor.setProgress(progress);
                            String message =
                                    String.format(
                                            messages.getMessage("DockingWindowsFrame.report.progress", progress));
                            progressMonitor.setNote(message);
                            // Cancelling the monitor beeps and asks the worker to stop,
                            // interrupting it if it is running.
                            if (progressMonitor.isCanceled()) {
                                Toolkit.getDefaultToolkit().beep();
                                worker.cancel (true);
                            }
                            // The PDF step runs only from a progress event seen after the worker
                            // is done and only if the dialog asked for a PDF; it uses the snapshot
                            // the worker filled.
                            if (worker.isDone() && reportDialog.isPdfCreated()) {
                                ScanSnapshot report = ((ReportGenerationWorker) worker).getReport();
                                generatePdfReport(report.getSpecification(), report,
                                                  new PdfSpecificationPanel(report.getSpecification(), true));
                            }
                        }
                    }
                });
                worker.execute();
            }
        }
    }

    /**
     * Skips the dialog: a fixed specification with four sections switched on, plus image sets for
     * four categories. getReportImages has no list for CAUTION, so that set is always null here.
     */
    protected void generateQuickReport() {
        if (isLoggedIn()) {
            NewEvaluationModeDialog.getInstance().showDialog(false).setVisible(true);
        } else {
            ReportSpecification spec = new ReportSpecification();
            spec.setIncludeIndecent(true);
            spec.setIncludeResults(true);
            spec.setIncludeSexualResults(true);
            spec.setIncludeSystem(true);

            ScanSnapshot report = new ScanSnapshot();
            report.setChildImages(getReportImages(Category.CHILD));
            report.setExplicitImages(getReportImages(Category.EXPLICIT));
            report.setIndecentImages(getReportImages(Category.INDECENT));
            report.setCautionImages(getReportImages(Category.CAUTION));

            // The panel shown in the save chooser offers a single thumbnails checkbox.
            // getSpecification copies its state into both the scan result and specification flags
            // of the stored specification.
            generatePdfReport(spec, report, new ReportSpecificationPanel(spec) {

                // These two fields have no initializers, so values set while the superclass
                // constructor runs are kept.
                private ReportSpecification specification;
                private JCheckBox printThumbnailsBox;

                @Override
                protected void buildLayout() {
                    printThumbnailsBox = new JCheckBox("Show Thumbnails in report");
                    add(printThumbnailsBox);
                }

                @Override
                public ReportSpecification getSpecification() {
                    boolean showThumbnails = printThumbnailsBox.isSelected();
                    specification.setIncludeScanResult(showThumbnails);
                    specification.setIncludeSpec(showThumbnails);
                    return specification;
                }

                @Override
                public void loadSpecification(ReportSpecification specification) {
                    this.specification = specification;
                }
            });
        }
    }

    /**
     * The chooser loops until a file is accepted or the user gives up. Example: typing "case"
     * gives "case.pdf"; if that exists, Yes writes over it, No reopens the chooser, and Cancel
     * stops with nothing written.
     */
    private void generatePdfReport(ReportSpecification spec, ScanSnapshot report, ReportSpecificationPanel specPanel) {
        ReportFileChooser fileChooser =
                new ReportFileChooser(ScanReportPdf.reportFile(), specPanel);
        // Stays CANCEL_OPTION if the chooser is dismissed at once, so nothing is written.
        int result = JOptionPane.CANCEL_OPTION;
        File f = null;
        while (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            f = fileChooser.getSelectedFile2();
            // Only the ending "pdf" is checked, so a name such as "mypdf" is kept as it is without
            // a dot extension.
            if (!f.getName().endsWith("pdf")) {
                f = new File(f.getAbsolutePath() + ".pdf");
            }
            if (!f.exists()) {
                result = JOptionPane.OK_OPTION;
                break;
            }
            result =
                    JOptionPane.showConfirmDialog(this, messages.getMessage("ManageReportsDialog.confirm.text.overwrite",
                                                                            f.getName()),
                                                  messages.getMessage("ManageReportsDialog.error.title.exists"),
                                                  JOptionPane.YES_NO_CANCEL_OPTION);
            // "No" lets the user pick another file
            if (result == JOptionPane.YES_OPTION ||
                result == JOptionPane.CANCEL_OPTION) {
                break;
            }
        }
        // JFileChooser.APPROVE_OPTION, OK_OPTION and YES_OPTION are all 0, so this passes after a
        // new file or a Yes to overwrite, and fails after No then a cancelled chooser.
        if (result == JFileChooser.APPROVE_OPTION) {
            // The specification written is the one from the chooser's panel, not the spec
            // argument.
            ReportSpecification chosenSpec = fileChooser.getReportInfo();
            try {
                ScanReportPdf.writeScanReport(f, getUserStatus(), report, chosenSpec);
            } catch (FileNotFoundException ex) {
                log.error("PDFReportGenerator couldn't find file " + f.toString(), ex);
                JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), messages.getMessage("ManageReportsDialog.error.title.report"), JOptionPane.ERROR_MESSAGE);
            } catch (DocumentException ex) {
                log.error("PDFReportGenerator couldn't generate " + f.toString(), ex);
                JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), messages.getMessage("ManageReportsDialog.error.title.report"), JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
     * An IOException is printed and not rethrown, so the worker goes on to report 100 percent
     * either way.
     */
    protected void saveReport(ScanSnapshot report) {
        try {
            getReportGenerator().save(report);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One ReportStore is created on first use and shared by saving and the manage-reports dialog.
     */
    protected ReportStore getReportGenerator() {
        if (reportStore == null) {
            reportStore = new ReportStore();
        }
        return reportStore;
    }

    /**
     * Only CHILD, EXPLICIT and INDECENT map to a list. Any other category, or an empty list, gives
     * null rather than an empty set. Each ScanResult is wrapped in a FileRecord, and the set drops
     * records that FileRecord equality treats as the same.
     */
    protected HashSet<FileRecord> getReportImages(Category category) {
        HashSet<FileRecord> images = null;
        List<ScanResult> subset = null;
        if (category == Category.CHILD) {
            subset = classifierPanel.getChildImages();
        } else if (category == Category.EXPLICIT) {
            subset = classifierPanel.getExplicitImages();
        } else if (category == Category.INDECENT) {
            subset = classifierPanel.getIndecentImages();
        }
        if (subset != null && subset.size() > 0) {
            images = new HashSet<FileRecord>();
            for (ScanResult r : subset) {
                images.add(new FileRecord(r));
            }
        }
        return images;
    }

    /**
     * Local counts come from the sizes of the manager's category lists; the submitted counts come
     * from Controller.
     */
    protected CountSummary buildReportSummary() {
        CountSummary summary = new CountSummary();
        summary.setChildCount(classifierPanel.getChildImages().size());
        summary.setSafeCount(classifierPanel.getSafeImages().size());
        summary.setIndecentCount(classifierPanel.getIndecentImages().size());
        summary.setExplicitCount(classifierPanel.getExplicitImages().size());
        summary.setUnknownCount(classifierPanel.getUnknownImages().size());
        summary.setSubmittedSafeCount(Controller.getSafeCount());
        summary.setSubmittedIndecentCount(Controller.getIndecentCount());
        summary.setSubmittedExplicitCount(Controller.getExplicitCount());
        summary.setSubmittedChildCount(Controller.getChildCount());
        return summary;
    }

    /**
     * Casts the scan view's component, so the scan view must be registered for the current user.
     */
    protected ScanDirectorySelectionToolbar getScanToolbar() {
        return (ScanDirectorySelectionToolbar) viewsByTitle.get(SCAN_TITLE).getComponent();
    }

    /**
     * The new perspective takes the window's bounds and state, keeps the given perspective's name
     * and description when there is one, and, being non-null, always gets the save form of the
     * chooser.
     */
    protected SavedPerspective choosePerspective(SavedPerspective perspective) {
        SavedPerspective reference = createPerspectiveFromWindow();
        if (perspective != null) {
            reference.setDescription(perspective.getDescription());
            reference.setName(perspective.getName());
        }
        return showPerspectiveChooser(reference);
    }

    protected SavedPerspective getPerspective() {
        return perspective;
    }

    /**
     * Keeps Save layout enabled exactly while a current perspective is set.
     */
    protected void setPerspective(SavedPerspective perspective) {
        this.perspective = perspective;
        saveLayoutAction.setEnabled(perspective != null);
    }

    /**
     * A null reference opens the chooser's open dialog, and any other opens its save dialog.
     * Approval with a file gives a perspective carrying the name, description and file; any other
     * result gives null.
     */
    protected SavedPerspective showPerspectiveChooser(SavedPerspective reference) {
        SavedPerspective perspective = reference;
        PerspectiveFileChooser chooser =
                new PerspectiveFileChooser(getPerspectiveDirectory(), getLayoutExtension(), reference);
        int saveMode = JFileChooser.CANCEL_OPTION;
        if (reference == null) {
            saveMode = chooser.showOpenDialog(this);
        } else {
            saveMode = chooser.showSaveDialog(this);
        }

        if(saveMode == JFileChooser.APPROVE_OPTION) {
            File f = chooser.getSelectedFile();

            if(f != null) {
                // The extension is added after a dot when missing; with a three-letter extension
                // such as "lay", "work" becomes "work.lay".
                if(!f.getName().endsWith(getLayoutExtension()))
                    f = new File(f.getAbsolutePath() + "." + getLayoutExtension());

                if(reference == null)
                    perspective = new SavedPerspective();
                else
                    perspective = reference;

                String description = chooser.getPerspectiveName();
                if (description == null || description.length() == 0) {
                    // With no name typed, the last four characters of the file name are cut, so
                    // "work.lay" is named "work".
                    description = f.getName().substring(0, f.getName().length() - 4);
                }
                perspective.setName(description);
                perspective.setDescription(chooser.getPerspectiveDescription());
                perspective.setFile(f);
            }
        } else {
            perspective = null;
        }

        return perspective;
    }

    /**
     * Creates the directory on every call if it is absent; the mkdirs result is ignored, and a
     * directory that can't be made leaves later reads and writes to fail on their own.
     */
    protected File getPerspectiveDirectory() {
        File dir = new File(Controller.dataPath(PERSPECTIVES_DIR));
        dir.mkdirs();
        return dir;
    }

    protected void setWaitCursor(boolean processing) {
        setCursor(processing ? waitCursor : defaultCursor);
    }

    /**
     * Hands the classifier to the thumbnail panel as its sort source, so it must run after
     * initClassifier.
     */
    protected void loadThumbnailsData() {
        ThumbnailTabbedPanel panel =
                (ThumbnailTabbedPanel) viewsByTitle.get(THUMBNAILS_TITLE).getComponent();
        panel.setSortMode(getClassifier());
    }

    /**
     * Builds a vertical split with the scan view on top (22 percent) and a tab window of viewer
     * and info below, then puts that column left of the thumbnails (25 percent). On a screen
     * exactly 1024 pixels wide the ratios become 35 and 25 percent.
     */
    protected void arrangeDefaultSplits() {
        View scanView = viewsByTitle.get(SCAN_TITLE);
        View imageViewerView = viewsByTitle.get(IMAGE_VIEWER_TITLE);
        View imageInfoView = viewsByTitle.get(IMAGE_INFO_TITLE);

        TabWindow tabWindow = new TabWindow(new DockingWindow[] {imageViewerView, imageInfoView});
        float imageViewerRatio = .25f;
        float scanViewRatio = .22f;
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        if (dimension.width == 1024) {
            imageViewerRatio = .35f;
            scanViewRatio = .25f;
        }

        //Initializing the root window
        SplitWindow scanPanel = new SplitWindow(false, scanViewRatio, scanView,
                                                tabWindow);
        rootWindow.setWindow(new SplitWindow(true, imageViewerRatio, scanPanel, viewsByTitle.get(THUMBNAILS_TITLE)));

        // Window bars on three edges let views be minimized to the bottom, right and left sides.
        rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);
        rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
        rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
    }

    /**
     * Reads the whole file into memory, then deserializes the SavedPerspective followed by the
     * root window state, the same order savePerspective writes them in. Any IO or class-loading
     * error gives false and skips applyPerspective.
     */
    protected boolean readPerspective(File p_file) {
        FileInputStream p_in = null;
        boolean readSuccessful = true;
        ByteArrayInputStream bin = null;
        ObjectInputStream in = null;

        try {
            // Creating an ObjectInputStream on top of a ByteArrayInputStream
            p_in = new FileInputStream(p_file);
            byte[] bytes = new byte[(int) p_file.length()];
            p_in.read(bytes);
            bin = new ByteArrayInputStream (bytes);
            in = new ObjectInputStream(bin);

            //Reading the perspective and then the root window
            SavedPerspective perspective = (SavedPerspective) in.readObject();
            // The file the perspective was actually read from is recorded, rather than whatever
            // path was serialized inside it.
            perspective.setFile(p_file);
            rootWindow.read(in);
            applyPerspective(perspective);
        }
        catch(FileNotFoundException e) {
            readSuccessful = false;
        }
        catch(IOException e) {
            readSuccessful = false;
        }
        catch(ClassNotFoundException e) {
            readSuccessful = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
            if (p_in != null) {
                try {
                    p_in.close();
                } catch (IOException ex) {
                }
            }
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                }
            }
        }

        return readSuccessful;
    }

    /**
     * Bounds first, then the maximized or iconified state, then the perspective becomes current so
     * Save layout can write back to it; a null perspective changes nothing.
     */
    protected void applyPerspective(SavedPerspective perspective) {
        if (perspective != null) {
            setBounds(perspective.getBounds());
            if (perspective.isMaximized()) {
                maximizeWindow();
            } else if (perspective.isMinimized()) {
                minimizeWindow();
            }
            setPerspective(perspective);
        }
    }

    protected void minimizeWindow() {
        setExtendedState(Frame.ICONIFIED);
    }

    protected void maximizeWindow() {
        // MAXIMIZED_BOTH already holds the vertical bit, so the state set is MAXIMIZED_BOTH (6).
        setExtendedState(Frame.MAXIMIZED_BOTH | Frame.MAXIMIZED_VERT);
    }

    protected boolean loadLayout(String filename) {
        // Builds the path from the perspective directory and the given file name.
        return readPerspective(new File(getPerspectiveDirectory() + FILE_SEPARATOR + filename));
    }

    /**
     * Saves the window as the named layout of the perspective directory, named after the file
     * without its extension ("default.lay" becomes "default").
     */
    protected boolean saveLayout(String filename) {
        SavedPerspective layout = createPerspectiveFromWindow();
        // Needs a dot in the file name; without one lastIndexOf returns -1 and substring throws.
        // Both callers pass names ending in ".lay".
        layout.setName(filename.substring(0, filename.lastIndexOf('.')));
        layout.setFile(new File(getPerspectiveDirectory() + FILE_SEPARATOR + filename));
        return savePerspective(layout);
    }

    /**
     * The perspective and then the root window state are serialized into memory first, and the
     * file is opened only after that succeeds, so a serialization error leaves an existing file
     * untouched. Any IOException is printed and gives false.
     */
    protected boolean savePerspective(SavedPerspective perspective) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        boolean saveSuccessful = true;
        FileOutputStream p_out = null;
        try {
            //Writing to a ByteArrayOutputStream first, then to a FileOutputStream
            ObjectOutputStream objectOut = new ObjectOutputStream(bos);

            //Write info about the perspective to the stream
            objectOut.writeObject(perspective);

            //and then the root window
            rootWindow.write(objectOut);
            objectOut.close();
            p_out = new FileOutputStream(perspective.getFile());
            p_out.write(bos.toByteArray());
        } catch (IOException ex) {
            ex.printStackTrace();
            saveSuccessful = false;
        } finally {
            if (p_out != null) {try {p_out.close();} catch (IOException ex) {;}}
        }
        return saveSuccessful;
    }

    /**
     * Iconified is checked first, so a frame that is both iconified and maximized is recorded as
     * minimized only; a normal frame sets neither flag.
     */
    protected SavedPerspective createPerspectiveFromWindow() {
        SavedPerspective perspective = new SavedPerspective();
        perspective.setBounds(getBounds());

        int state = getExtendedState();
        if((state & Frame.ICONIFIED) == Frame.ICONIFIED) {
            perspective.setMinimized(true);
        }
        else if((state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
            perspective.setMaximized(true);
        }
        return perspective;
    }

    /**
     * Index 0 to 3, one of the BLUR_INDEX constants.
     */
    protected ScaledFilter getScaledFilter(int index) {
		return blurFilters[index];
    }

    /**
     * Each of the first three blur buttons refuses its filter when isLoggedIn is true and the
     * displayed category is restricted: the message is shown and the full blur button is
     * re-selected. setSelected fires no action, so the filter set before stays in place.
     */
    protected JToggleButton getBlurButton() {
        if (blur0Button == null) {
            blur0Button = new JToggleButton(BLUR_0_ICON, true);
            blurButtonGroup.add(blur0Button);
            blur0Button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (isLoggedIn() && !isUnrestricted()) {
                        showEvaluationModeMessage();
                        getFieldModeButton().setSelected(true);
                    } else {
                        // Both the shared filter in Controller and the viewer's own filter are
                        // set, so images loaded later use the same blur.
                        ScaledFilter filter = getScaledFilter(BLUR_INDEX_0);
                        Controller.setScaledFilter(filter);
                        getImageViewer().setFilter(filter);
                    }
                }
            });
        }
        return blur0Button;
    }

    /**
     * Same guard as the 0 blur button, for the 30 blur filter at index 1.
     */
    protected JToggleButton getBlur30Button() {
        if (blur30Button == null) {
            blur30Button = new JToggleButton(BLUR_30_ICON, true);
            blurButtonGroup.add(blur30Button);
            blur30Button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (isLoggedIn() && !isUnrestricted()) {
                        showEvaluationModeMessage();
                        getFieldModeButton().setSelected(true);
                    } else {
                        ScaledFilter filter = getScaledFilter(BLUR_INDEX_30);
                        Controller.setScaledFilter(filter);
                        getImageViewer().setFilter(filter);
                    }
                }
            });
        }
        return blur30Button;
    }

    /**
     * Despite its name this creates the 60 blur button; it starts selected, in step with the
     * static default filter at index 2.
     */
    protected JToggleButton getForensicsButton() {
        if (blur60Button == null) {
            blur60Button = new JToggleButton(BLUR_60_ICON, true);
            blurButtonGroup.add(blur60Button);
            blur60Button.setSelected(true);
            blur60Button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (isLoggedIn() && !isUnrestricted()) {
                        showEvaluationModeMessage();
                        getFieldModeButton().setSelected(true);
                    } else {
                        ScaledFilter filter = getScaledFilter(BLUR_INDEX_60);
                        Controller.setScaledFilter(filter);
                        getImageViewer().setFilter(filter);
                    }
                }
            });
        }
        return blur60Button;
    }

    /**
     * The full blur button (index 3) applies its filter with no login or category check, which is
     * why the other buttons fall back to it.
     */
    protected JToggleButton getFieldModeButton() {
        if (blur100Button == null) {
            blur100Button = new JToggleButton(BLUR_100_ICON, true);
            blurButtonGroup.add(blur100Button);
            blur100Button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ScaledFilter filter = getScaledFilter(BLUR_INDEX_100);
                    Controller.setScaledFilter(filter);
                    getImageViewer().setFilter(filter);
                }
            });
        }
        return blur100Button;
    }

    /**
     * Buttons are added in blur order 0, 30, 60, 100; the toolbar is placed on the viewer's east
     * side through toolbarEntries.
     */
    protected JToolBar getFilterToolBar() {
        if (filterToolBar == null) {
            filterToolBar = new JToolBar();
            filterToolBar.add(getBlurButton());
            filterToolBar.add(getBlur30Button());
            filterToolBar.add(getForensicsButton());
            filterToolBar.add(getFieldModeButton());
        }
        return filterToolBar;
    }

    /**
     * Created once with the four thumbnail filters; the thumbnail panel and the Toolbar menu share
     * this instance.
     */
    protected ThumbnailToolbar getThumbnailSizeState() {
        if (thumbnailToolbar == null) {
            thumbnailToolbar = new ThumbnailToolbar(thumbnailFilters);
        }
        return thumbnailToolbar;
    }

    protected ImageListManager getClassifier() {
        return classifierPanel;
    }

    /**
     * Creates the manager only once, over the thumbnail panel, so the thumbnail view must already
     * be registered.
     */
    protected ImageListManager initClassifier(ImageClassifierConfig config) {
        if (classifierPanel == null) {
            classifierPanel = new ImageListManager(getThumbnailPanel(), config);
        }
        return classifierPanel;
    }

    /**
     * Keyhole actions first, then the zoom slider from MIN_ZOOM to MAX_ZOOM starting at
     * DEFAULT_ZOOM, then the reset button; the orientation listener re-orients the slider when the
     * toolbar is docked vertically.
     */
    protected JToolBar getImageSizeToolBar() {
        if (imageSizeToolBar == null) {
            imageSizeToolBar = ToolBarFactory.createToolBar(true, KEYHOLE_TEXT, keyholeToolbarItems, true);
            imageSizeToolBar.add(SwitchFactory.createIconSwitch(MIN_ZOOM, MAX_ZOOM, DEFAULT_ZOOM,
                             decreaseKeyholeIcon,
                             increaseKeyholeIcon, new ZoomSliderListener()));

            imageSizeToolBar.addSeparator();

            imageSizeToolBar.add(resizeImageAction);
            imageSizeToolBar.addPropertyChangeListener("orientation", new LayoutOrientationListener());
        }
        return imageSizeToolBar;
    }

    /**
     * Called before a new result is shown, so the keyhole actions stay off until a
     * KeyholeAddedEvent re-enables them.
     */
    protected void disableKeyholeButtons() {
        selectKeyholeAction.setEnabled(false);
        saveKeyholeAction.setEnabled(false);
    }

    protected JToolBar getCategoryToolBar() {
        if (categoryToolBar == null) {
            categoryToolBar = ToolBarFactory.createToolBar(true, SUBMIT_TEXT, categoryActions, true);
            // Component 0 is the safe action's button because safeCategoryAction comes first in
            // categoryActions.
            if (!safeCategoryAction.isEnabled()) {
                categoryToolBar.getComponent(0).setVisible(false);
            }
        }
        return categoryToolBar;
    }

    /**
     * Only button sources count, and the action is matched by identity. Save keyhole is refused
     * while isLoggedIn is true; otherwise a cancelled (null) or empty description does nothing,
     * and any other text wraps the viewer's keyhole container in a SaveKeyholeEvent.
     */
    public void handleAction(ActionEvent e) {
        if (e.getSource() instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) e.getSource();
            Action action = button.getAction();
            if (action == saveKeyholeAction) {
                if (isLoggedIn()) {
                    showEvaluationModeMessage();
                } else {
                    String description = JOptionPane.showInputDialog(PROMPT_DESCRIPTION);
                    if (description != null && description.length() > 0) {
                        KeyholeContainer bytes = getImageViewer().getContainer(description);
                        EventBus.getInstance().publish(new SaveKeyholeEvent(bytes));
                    }
                }
            } else if (action == selectKeyholeAction) {
                // Select keyhole is refused only while isLoggedIn is true and the displayed
                // category is restricted; otherwise the viewer is reset.
                if (isLoggedIn() && !isUnrestricted()) {
                    showEvaluationModeMessage();
                } else {
                    getImageViewer().reset();
                }
            }

        }
    }

    /**
     * The JMX beans come first and need the classifier already built. Topics are subscribed by
     * name, and processEvent then picks a branch by event type; event types it has no branch for
     * are ignored.
     */
    protected void registerEventListeners() {
        registerJmxBeans();
        registerStatusListener();
        addWindowListener(this);
        EventBus.getInstance().subscribe("KeyholeAddedEvent", this);
        EventBus.getInstance().subscribe("KeyholeClearedEvent", this);
        EventBus.getInstance().subscribe("ChangeKeyholeContainerEvent", this);
        EventBus.getInstance().subscribe("LoginSuccessfulEvent", this);
        EventBus.getInstance().subscribe("ResetBlurEvent", this);
        EventBus.getInstance().subscribe("ScanSubscriptionStartedEvent", this);
        EventBus.getInstance().subscribe(ScanModeChangeEvent.SCAN_MODE_CHANGE_EVENT_NAME, this);
    }

    /**
     * Two beans: one reporting the status log's queue, named after that log, and one reporting the
     * image lists.
     */
    protected void registerJmxBeans() {
        JMXManager.getInstance().register(new PriorityPoolStatus(imageClassifier),
                                          SRJMXHelper.createQueueObjectName(imageClassifier.getName()));

        JMXManager.getInstance().register(new ImageListsStatus(getClassifier()),
                                          SRJMXHelper.createObjectName("type=Image Lists", null));
    }

    /**
     * One DefaultStatusController is created on first use.
     */
    protected StatusController getStatusBar() {
        if (panelsToolBar == null) {
            panelsToolBar = new DefaultStatusController();
        }
        return panelsToolBar;
    }

    /**
     * Built once: each menu is checked against the user's rights at that first call, in a fixed
     * left-to-right order, and getters that return null are skipped. A later login only adds the
     * cache item (see onLoginStatusChanged).
     */
    protected JMenuBar getMainMenuBar() {
        JMenu menu = null;
        if (menuBar == null) {
            menuBar = new JMenuBar();
            if (AccessRights.hasRight(getUserStatus(), PermissionManager.FILE_MENU)) {
                menu = getFileMenu();
                if (menu != null) {
                    menuBar.add(menu);
                }
            }
            if (AccessRights.hasRight(getUserStatus(), PermissionManager.REPORTS_MENU)) {
                menu = getReportsMenu();
                if (menu != null) {
                    menuBar.add(menu);
                }
            }
            if (AccessRights.hasRight(getUserStatus(), PermissionManager.SCAN_MENU)) {
                menu = getScanModeMenu();
                if (menu != null) {
                    menuBar.add(menu);
                }
            }
            if (AccessRights.hasRight(getUserStatus(), PermissionManager.SUBMISSION_MENU)) {
                menu = getCategoryMenu();
                if (menu != null) {
                    menuBar.add(menu);
                }
            }
            if (AccessRights.hasRight(getUserStatus(), PermissionManager.LAYOUT_MENU)) {
                menu = getLayoutMenu();
                if (menu != null) {
                    menuBar.add(menu);
                }
            }
            if (AccessRights.hasRight(getUserStatus(), PermissionManager.WINDOWS_MENU)) {
                menu = getViewMenu();
                if (menu != null) {
                    menuBar.add(menu);
                }
            }
            if (AccessRights.hasRight(getUserStatus(), PermissionManager.HELP_MENU)) {
                menu = getHelpMenu();
                if (menu != null) {
                    menuBar.add(menu);
                }
            }
        }
        return menuBar;
    }

    protected JMenu getReportsMenu() {
        if (reportsMenu == null) {
            reportsMenu = new JMenu(REPORTS_MENU_TITLE);
            reportsMenu.add(new JMenuItem(generateReportAction));
            reportsMenu.add(new JMenuItem(quickReportAction));
            reportsMenu.add(new JMenuItem(manageReportsAction));

            reportsMenu.add(new JSeparator());
            reportsMenu.add(new JMenuItem(manageLogsAction));
        }
        return reportsMenu;
    }

    /**
     * The JMX toggle is added only when its system property is set, ticked to match jmxIntegrated.
     */
    protected JMenu getHelpMenu() {
        if (helpMenu == null) {
            helpMenu = new JMenu(HELP_MENU_TITLE);
            helpMenu.add(new JMenuItem(helpAction));
            helpMenu.add(new JMenuItem(aboutAction));
            if (System.getProperty("tortelix.jmx.integrate") != null) {
                helpMenu.addSeparator();
                JCheckBoxMenuItem item = new JCheckBoxMenuItem(jmxAction);
                helpMenu.add(item);
                item.setSelected(jmxIntegrated);
            }
        }
        return helpMenu;
    }

    /**
     * layoutMenu is assigned before the saved perspectives are listed, so addPerspectiveMenuItem's
     * call back into this getter returns the menu instead of building another. The entry for the
     * default layout file is ticked, compared without case.
     */
    protected JMenu getLayoutMenu() {
        if (layoutMenu == null) {
            layoutMenu = new JMenu(LAYOUT_MENU_TITLE);
            layoutMenu.add(saveLayoutAction);
            layoutMenu.add(saveLayoutAsAction);
            layoutMenu.addSeparator();
            layoutMenu.add(loadLayoutAction);
            layoutMenu.addSeparator();
            layoutMenu.add(resetLayoutAction);

            List<SavedPerspective> perspectives = loadPerspectives(getPerspectiveDirectory());
            if (perspectives.size() > 0) {
                layoutMenu.addSeparator();
                for (SavedPerspective p : perspectives) {
                    addPerspectiveMenuItem(p, p.getFile().getName().equalsIgnoreCase(getDefaultLayoutName()));
                }
            }
        }
        return layoutMenu;
    }

    /**
     * Appends a radio-style item at the end of the Layout menu; choosing it reloads this
     * perspective from its file.
     */
    public void addPerspectiveMenuItem(final SavedPerspective perspective, boolean isDefault) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(new MenuAction(perspective.getName(), null, true) {
            public void actionPerformed(ActionEvent e) {
                loadPerspective(perspective);
            }
        });
        getLayoutMenu().add(item);
        getPerspectiveGroup().add(item);
        item.setSelected(isDefault);
    }

    protected ButtonGroup getPerspectiveGroup() {
        if (perspectiveGroup == null) {
            perspectiveGroup = new ButtonGroup();
        }
        return perspectiveGroup;
    }

    /**
     * Only plain files ending in the layout extension are read, and files that give no perspective
     * are skipped; the order is whatever File.listFiles returns, which is unspecified.
     */
    protected ArrayList<SavedPerspective> loadPerspectives(File directory) {
        ArrayList<SavedPerspective> perspectives = new ArrayList<SavedPerspective>();
        if (directory.isDirectory()) {    
            for (File p_file : directory.listFiles()) {
                if (!p_file.isDirectory() && p_file.getName().endsWith(getLayoutExtension())) {
                    SavedPerspective perspective = SavedPerspective.readFromFile(p_file);
                    if (perspective != null) {
                        perspective.setFile(p_file);
                        perspectives.add(perspective);
                    }
                }
            }
        }
        return perspectives;
    }

    /**
     * The Window submenu holds one ticked item per closable panel whose view is registered; each
     * view keeps its item, so the close listener and WindowMenuListener can change the tick.
     */
    protected JMenu getViewMenu() {
        if (viewMenu == null) {
            viewMenu = new JMenu(VIEW_MENU_TITLE);

            JMenu windowMenu = new JMenu(WINDOW_MENU_TITLE);
            viewMenu.add(windowMenu);
            windowMenu.addMenuListener(new WindowMenuListener());
            for (DockingWindowInfo panel : panels) {
                if (panel.isClosable()) {
                    ClosableDockView view = viewsByTitle.get(panel.getTitle());
                    if (view != null) {
                        JCheckBoxMenuItem item = new JCheckBoxMenuItem(view.getReportModel());
                        windowMenu.add(item).setSelected(true);
                        view.setMenuItem(item);
                    }
                }
            }
            viewMenu.add(getToolbarMenu());
        }
        return viewMenu;
    }

    /**
     * Finds the Window submenu by its text and removes the item with the panel's title, then drops
     * the component and view and closes the view. getMenuComponents returns an array, so removing
     * items while looping doesn't change the array being walked.
     */
    protected void removeView(DockingWindowInfo panel) {
        Component[] components = getViewMenu().getMenuComponents();
        for (Component c : components) {
            if (c instanceof JMenu && ((JMenuItem)c).getText().equals(WINDOW_MENU_TITLE)) {
                for (Component c2 : ((JMenu) c).getMenuComponents()) {
                    if (c2 instanceof JMenuItem) {
                        JMenuItem item = (JMenuItem) c2;
                        if (item.getText().equals(panel.getTitle())) {
                            ((JMenu)c).remove(item);
                        }
                    }
                }
                break;
            }
        }
        panel.setComponent((Component) null);
        ClosableDockView view = viewsByTitle.remove(panel.getTitle());
        if (view != null) view.close();
    }

    /**
     * Home users lose every panel outside HOME_USER_VIEW_IDS; other users lose closable panels
     * they can't access. With no user status nothing changes.
     */
    protected void refreshViews(boolean isHomeUser) {
        UserStatus status = getUserStatus();
        if (status == null) return;
        for (DockingWindowInfo panel : panels) {
            if (status.isHomeUser() && !homeUserViewIdSet.contains(panel.getWindowId())) {
                removeView(panel);
            } else if (panel.isClosable() && !AccessRights.canAccessWindow(getUserStatus(), panel)) {
                removeView(panel);
            }
        }
    }

    /**
     * Each of the three items toggles one toolbar and starts ticked, since the toolbars start
     * visible.
     */
    protected JMenu getToolbarMenu() {
        if (toolbarMenu == null) {
            toolbarMenu = new JMenu(TOOLBAR_MENU_TITLE);
            toolbarMenu.add(new JCheckBoxMenuItem(new ComponentToggleAction(KEYHOLE_MENU_TITLE, getImageSizeToolBar(), this))).setSelected(true);
            toolbarMenu.add(new JCheckBoxMenuItem(new ComponentToggleAction(IMAGE_SIZE_MENU_TITLE, getFilterToolBar(), this))).setSelected(true);
            toolbarMenu.add(new JCheckBoxMenuItem(new ComponentToggleAction(THUMBNAIL_MENU_TITLE, getThumbnailSizeState(), this))).setSelected(true);
        }
        return toolbarMenu;
    }

    /**
     * Toggles the category toolbar; updateSafeCategoryButtons hides that toolbar and removes this
     * item when safe submissions are not allowed.
     */
    protected JCheckBoxMenuItem getCategoryMenuItem() {
        if (categoryMenuItem == null) {
            categoryMenuItem = new JCheckBoxMenuItem(new ComponentToggleAction(CATEGORY_MENU_TITLE, getCategoryToolBar(), this));
        }
        return categoryMenuItem;
    }

    /**
     * The cache item and the login item each come with a separator and are skipped when null; Exit
     * is always last. onLoginStatusChanged relies on index 0 being free for the cache item.
     */
    protected JMenu getFileMenu() {
        if (fileMenu == null) {
            fileMenu = new JMenu(FILE_MENU_TITLE);
            JMenuItem item = getCacheUpdateMenuItem();
            if (item != null) {
                fileMenu.add(item);
                fileMenu.addSeparator();
            }
            item = getLoginMenuItem();
            if (item != null) {
               fileMenu.add(item);
               fileMenu.addSeparator();
            }
            fileMenu.add(getExitMenuItem());
        }
        return fileMenu;
    }

    /**
     * Returns null without the login/logout right. Once created, the item is kept and returned
     * even if rights change; its first action depends on whether Controller reports a connection.
     */
    protected JMenuItem getLoginMenuItem() {
        if (AccessRights.hasRight(getUserStatus(), PermissionManager.LOGIN_LOGOUT)) {
            if (loginMenuItem == null) {
                loginMenuItem = new JMenuItem(Controller.isConnected() ? logoutAction : loginAction);
            }
        }
        return loginMenuItem;
    }

    /**
     * Returns null until the user has the cache right; onLoginStatusChanged checks the field
     * before calling this to learn whether the item was just created.
     */
    protected JMenuItem getCacheUpdateMenuItem() {
        if (AccessRights.hasRight(getUserStatus(), PermissionManager.CACHE)) {
            if (cacheUpdateMenuItem == null) {
                cacheUpdateMenuItem = new JMenuItem(cacheUpdateAction);
            }
        }
        return cacheUpdateMenuItem;
    }

    /**
     * Null without the mode-change right, in which case getMainMenuBar and switchToHomeUserMode
     * skip it.
     */
    protected JMenu getScanModeMenu() {
        if (AccessRights.hasRight(getUserStatus(), PermissionManager.MODE_CHANGE)) {
            if (scanModeMenu == null) {
                scanModeMenu = new JMenu(SCAN_MODE_MENU_TITLE);
                JMenuItem item = getSubmitMenuItem();
                if (item != null) {
                    scanModeMenu.add(item);
                }
                item = getCloseMenuItem();
                if (item != null) {
                    scanModeMenu.add(item);
                }
            }
        }
        return scanModeMenu;
    }

    /**
     * Holds the field mode action, ticked from appContext; the shared button group keeps it
     * exclusive with the forensics item.
     */
    protected JMenuItem getSubmitMenuItem() {
        if (fieldModeMenuItem == null) {
            fieldModeMenuItem = new JCheckBoxMenuItem(fieldModeAction);
            getMenuButtonGroup().add(fieldModeMenuItem);
            fieldModeMenuItem.setSelected(appContext.isFieldMode());
        }
        return fieldModeMenuItem;
    }

    /**
     * Holds the forensics mode action, ticked as the opposite of field mode.
     */
    protected JMenuItem getCloseMenuItem() {
        if (forensicsMenuItem == null) {
            forensicsMenuItem = new JCheckBoxMenuItem(forensicsModeAction);
            getMenuButtonGroup().add(forensicsMenuItem);
            forensicsMenuItem.setSelected(!appContext.isFieldMode());
        }
        return forensicsMenuItem;
    }

    protected ButtonGroup getMenuButtonGroup() {
        if (scanModeGroup == null) {
            scanModeGroup = new ButtonGroup();
        }
        return scanModeGroup;
    }

    protected JMenuItem getExitMenuItem() {
        if (exitMenuItem == null) {
            exitMenuItem = new JMenuItem(exitAction);
            exitMenuItem.setMnemonic(600);
        }
        return exitMenuItem;
    }

    /**
     * Items appear as safe, indecent, explicit, child, deviant, gaming, family; a getter returns
     * null when the user lacks its right, and that item is left out.
     */
    protected JMenu getCategoryMenu() {
        if (categoryMenu == null) {
            categoryMenu = new JMenu(CATEGORY_MENU_TITLE);
            JMenuItem item = getSafeMenuItem();
            if (item != null) {
                categoryMenu.add(item);
            }
            item = getIndecentMenuItem();
            if (item != null) {
                categoryMenu.add(item);
            }
            item = getExplicitMenuItem();
            if (item != null) {
                categoryMenu.add(item);
            }
            item = getChildMenuItem();
            if (item != null) {
                categoryMenu.add(item);
            }
            item = getDeviantMenuItem();
            if (item != null) {
                categoryMenu.add(item);
            }
            item = getGamingMenuItem();
            if (item != null) {
                categoryMenu.add(item);
            }
            item = getFamilyMenuItem();
            if (item != null) {
                categoryMenu.add(item);
            }
        }
        return categoryMenu;
    }

    /**
     * Created only when the right is held, and kept once created. KeyStroke.getKeyStroke(char)
     * gives a plain typed key, so the accelerator is the letter itself with no modifier.
     */
    protected JMenuItem getChildMenuItem() {
        if (childMenuItem == null && AccessRights.hasRight(getUserStatus(), PermissionManager.CATEGORY_CHILD)) {
            childMenuItem = new JMenuItem(childCategoryAction);
            childMenuItem.setMnemonic(KeyEvent.VK_C);
            childMenuItem.setAccelerator(KeyStroke.getKeyStroke('c'));
        }
        return childMenuItem;
    }
    
    protected JMenuItem getFamilyMenuItem() {
        if (familyMenuItem == null && AccessRights.hasRight(getUserStatus(), PermissionManager.CATEGORY_PERSONAL)) {
            familyMenuItem = new JMenuItem(familyCategoryAction);
            familyMenuItem.setMnemonic(KeyEvent.VK_M);
            familyMenuItem.setAccelerator(KeyStroke.getKeyStroke('m'));
        }
        return familyMenuItem;
    }

    protected JMenuItem getGamingMenuItem() {
        if (gamingMenuItem == null && AccessRights.hasRight(getUserStatus(), PermissionManager.CATEGORY_GAMING)) {
            gamingMenuItem = new JMenuItem(gamingCategoryAction);
            gamingMenuItem.setMnemonic(KeyEvent.VK_G);
            gamingMenuItem.setAccelerator(KeyStroke.getKeyStroke('g'));
        }
        return gamingMenuItem;
    }

    protected JMenuItem getExplicitMenuItem() {
        if (explicitMenuItem == null && AccessRights.hasRight(getUserStatus(), PermissionManager.CATEGORY_EXPLICIT)) {
            explicitMenuItem = new JMenuItem(explicitCategoryAction);
            explicitMenuItem.setMnemonic(KeyEvent.VK_X);
            explicitMenuItem.setAccelerator(KeyStroke.getKeyStroke('x'));
        }
        return explicitMenuItem;
    }

    protected JMenuItem getSafeMenuItem() {
        if (safeMenuItem == null && AccessRights.hasRight(getUserStatus(), PermissionManager.CATEGORY_SAFE)) {
            safeMenuItem = new JMenuItem(safeCategoryAction);
            safeMenuItem.setMnemonic(KeyEvent.VK_S);
            safeMenuItem.setAccelerator(KeyStroke.getKeyStroke('s'));
        }
        return safeMenuItem;
    }

    /**
     * Uses the explicit-category right, with mnemonic E and accelerator z.
     */
    protected JMenuItem getIndecentMenuItem() {
        if (indecentMenuItem == null && AccessRights.hasRight(getUserStatus(), PermissionManager.CATEGORY_EXPLICIT)) {
            indecentMenuItem = new JMenuItem(indecentCategoryAction);
            indecentMenuItem.setMnemonic(KeyEvent.VK_E);
            indecentMenuItem.setAccelerator(KeyStroke.getKeyStroke('z'));
        }
        return indecentMenuItem;
    }

    /**
     * Also uses the explicit-category right, with mnemonic and accelerator b.
     */
    protected JMenuItem getDeviantMenuItem() {
        if (deviantMenuItem == null && AccessRights.hasRight(getUserStatus(), PermissionManager.CATEGORY_EXPLICIT)) {
            deviantMenuItem = new JMenuItem(deviantCategoryAction);
            deviantMenuItem.setMnemonic(KeyEvent.VK_B);
            deviantMenuItem.setAccelerator(KeyStroke.getKeyStroke('b'));
        }
        return deviantMenuItem;
    }

    /**
     * Runs on the event thread and offers the result, or null from clearClassifier, to every view
     * whose component is a SeedListener. An ArrayIndexOutOfBoundsException from one view is
     * swallowed so the remaining views still get the call.
     */
    public void notifyResultSelected(final ScanResult r) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (ClosableDockView view : viewsByTitle.values()) {
                    try {
                        Component c = view.getComponent();
                        if (c instanceof SeedListener) {
                            ((SeedListener)c).onResultSelected(r);
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        // swallow
                    }
                }
            }
        });
    }

    /**
     * Picks one branch by the event's type; several events only change which keyhole and skin-tone
     * actions are enabled.
     */
    public void processEvent(final AppEvent e) {
        if (e instanceof LoginEvent) {
            LoginEvent event = (LoginEvent) e;
            showLoginStatus(event.getServer(), event.getLoginRequest());
        } else if (e instanceof ResetBlurEvent) {
            ScaledFilter filter = ((ResetBlurEvent) e).getFilter();
            Controller.setScaledFilter(filter);
            getImageViewer().setFilter(filter);
        } else if ((Object) e instanceof ScanModeChangeEvent) {
            skinToneReportAction.setEnabled(false);
            skinToneFilterAction.setEnabled(false);
        } else if (e instanceof ChangeKeyholeContainerEvent) {
            // The container is loaded on the event thread, since the event may arrive on another
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getImageViewer().loadContainer(((ChangeKeyholeContainerEvent) e).getContainer());
                }
            });
        } else if (e instanceof KeyholeAddedEvent) {
            // Select is always enabled once a keyhole exists, but Save only while isLoggedIn is
            // false.
            selectKeyholeAction.setEnabled(true);
            if (!isLoggedIn()) {
                saveKeyholeAction.setEnabled(true);
            }
        } else if (e instanceof KeyholeClearedEvent) {
            selectKeyholeAction.setEnabled(false);
            saveKeyholeAction.setEnabled(false);
        }
    }

    /**
     * Online, the title gets the host, port and username and the File item switches to logout;
     * offline, the title gets the offline text and the item switches to login. The item is enabled
     * in both cases when it exists.
     */
    protected void showLoginStatus(ServerAddress server, LoginRequest info) {
        StringBuilder title = new StringBuilder();
        title.append(TITLE_STRING);
        if (server != null) {
            title.append(messages.getMessage("DockingWindowsFrame.title.status", server.getHost(), server.getPort(),
                                  info.getUsername()));
            if (getLoginMenuItem() != null) getLoginMenuItem().setAction(logoutAction);
        } else {
            title.append(STATUS_OFFLINE);
            if (getLoginMenuItem() != null) getLoginMenuItem().setAction(loginAction);
        }
        if (getLoginMenuItem() != null) getLoginMenuItem().setEnabled(true);
        setTitle(title.toString());
    }

    /**
     * Casts the image viewer view's component, so that view must be registered.
     */
    protected KeyholeViewerPanel getImageViewer() {
        return (KeyholeViewerPanel) viewsByTitle.get(IMAGE_VIEWER_TITLE).getComponent();
    }

    public void setScanEnabled(boolean enabled) {
    }

    public void setScanActive(boolean active) {
    }

    /**
     * True when the classifier holds any image at all, from its total count.
     */
    public boolean hasSubmissions() {
        return classifierPanel.getTotalCount() != 0;
    }

    /**
     * Keyhole and note panel updates are posted to the event thread, so callers may run on any
     * thread.
     */
    public void onKeyholeAdded(final KeyholeContainer container) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((KeyholesPanel) viewsByTitle.get(KEYHOLES_TITLE).getComponent())
                        .addKeyhole(container);
            }
        });
    }

    public void onKeyholeRemoved(final KeyholeContainer container) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((KeyholesPanel) viewsByTitle.get(KEYHOLES_TITLE).getComponent())
                        .removeKeyhole(container);
            }
        });
    }

    public void onNoteAdded(final ImageNote note) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((ViewNotesPanel) viewsByTitle.get(NOTES_TITLE).getComponent())
                        .addNote(note);
            }
        });
    }

    public void onNoteRemoved(final ImageNote note) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((ViewNotesPanel) viewsByTitle.get(NOTES_TITLE).getComponent())
                        .removeNote(note);
            }
        });
    }

    public void onNoteUpdated(final ImageNote note) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((ViewNotesPanel) viewsByTitle.get(NOTES_TITLE).getComponent())
                        .updateNote(note);
            }
        });
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * Publishes an ExitEvent rather than disposing the frame here; exitApplication does the
     * disposal and exit.
     */
    public void windowClosing(WindowEvent e) {
        EventBus.getInstance().publish(new ExitEvent());
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * On any status bar change the scan toolbar is told the scan finished and the thumbnails are
     * refreshed, so both views must be registered.
     */
    protected void registerStatusListener() {
        getStatusBar().addListener(new com.tortelix.viewer.statusbar.StatusListener() {
            public void onChange() {
                getScanToolbar().onScanFinished();
                getThumbnailPanel().refresh2();
            }
        });
    }

    /**
     * A stopped scan records the final file count and stops the status bar; either ending
     * re-enables the skin-tone actions.
     */
    public void onScanStopped(final int size) {
        skinToneReportAction.setEnabled(true);
        skinToneFilterAction.setEnabled(true);
        getStatusBar().setFilesCount(size);
        getStatusBar().stop();
    }

    /**
     * A finished scan reports its count and clears the status message.
     */
    public void onScanFinished(int count) {
        skinToneReportAction.setEnabled(true);
        skinToneFilterAction.setEnabled(true);
        getStatusBar().finishWithCount(count);
        getStatusBar().setMessage("");
    }

    protected ThumbnailTabbedPanel getThumbnailPanel() {
        return (ThumbnailTabbedPanel) viewsByTitle.get(THUMBNAILS_TITLE).getComponent();
    }

    /**
     * Counts the image on the status bar, then queues it for the status log's workers to pass to
     * the classifier.
     */
    public void onImageQueued(ScanResult r) {
        getStatusBar().incrementQueried();
        imageClassifier.enqueue(r);
    }

    /**
     * If the matched result is the selected thumbnail, every SeedListener view is given it again
     * so it shows the new match; the classifier then passes the match on.
     */
    public void onSignatureMatch(ScanResult r) {
        ScanResult selected = getThumbnailPanel().getSelectedItem();
        if (selected != null && selected.equals(r)) {
            notifyResultSelected(r);
        }
        classifierPanel.propagateSignatureMatch(r);
    }

    public void onImageFound() {
        getStatusBar().incrementImages();
    }

    public void onScanStarted(final int size, final String source) {
        getStatusBar().setFilesCount(size);
        getStatusBar().setMessage(source);
    }

    public void onImageAnalyzed() {
        getStatusBar().incrementAnalyzed();
    }

    /**
     * On the event thread, keyhole actions are disabled before the viewer shows the new result,
     * and re-enabled only by a later KeyholeAddedEvent.
     */
    public void showResult(final ScanResult result) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                disableKeyholeButtons();
                getImageViewer().onResultSelected(result);
            }
        });
    }

    /**
     * Disposes the frame and ends the JVM with status 0.
     */
    public void exitApplication() {
        this.dispose();
        System.exit(0);
    }

    public void removeResult(ScanResult r) {
        getClassifier().removeImage(r);
    }

    /**
     * On the event thread, signature matches are refreshed, the notes, keyholes and submissions
     * panels get the result with its category, and the cache manager records the match with true.
     */
    public void onSubmissionAccepted(final ScanResult result, final SubmissionRecord submissionRecord) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getClassifier().refreshSignatureMatches(result);
                ((ViewNotesPanel) viewsByTitle.get(NOTES_TITLE).getComponent())
                        .setResultWithCategory(result, submissionRecord.getCategory());
                ((KeyholesPanel) viewsByTitle.get(KEYHOLES_TITLE).getComponent())
                        .setImageDetailsForCategory(result, submissionRecord.getCategory());
                ((SubmissionsPanel) viewsByTitle.get(SUBMISSIONS_TITLE).getComponent())
                        .setSubmissionBatchFor(result, submissionRecord.getCategory());
                CacheManager.getInstance().updateSignatureMatch(result.getSignatureMatch(), true);
            }
        });
    }

    public void removeSubmission(SubmissionRecord record) {
        ((SubmissionsPanel) viewsByTitle.get(SUBMISSIONS_TITLE).getComponent()).removeRecord(record);
    }

    /**
     * Home users get the reduced menus and fixed layout first; then views are pruned, and every
     * panel component that is a ToggleListener learns the home user flag. Other logged-in users
     * get the skin-tone items added to the Reports and View menus on each call.
     */
    public void onLoginStatusChanged() {
        boolean homeUser = getUserStatus() != null && getUserStatus().isHomeUser();
        if (homeUser) {
            switchToHomeUserMode();
        }
        refreshViews(homeUser);
        for (DockingWindowInfo panel : panels) {
            if (panel.getComponent() instanceof ToggleListener) {
                ((ToggleListener)panel.getComponent()).onToggle(homeUser);
            }
        }
        if (getUserStatus() != null && !getUserStatus().isHomeUser()) {
            addHomeUserMenus();
            addHomeUserToolbarItems();
        }
        // The File menu was built before the login brought the user's rights.
        if (cacheUpdateMenuItem == null && getCacheUpdateMenuItem() != null) {
            // The field was null before the getter ran, so the item was just created and goes
            // first, with a separator after it.
            getFileMenu().insert(cacheUpdateMenuItem, 0);
            getFileMenu().insertSeparator(1);
        }
    }

    private void addHomeUserToolbarItems() {
        // Adds the skin-tone filter action to the View menu after a separator.
        getViewMenu().add(new JSeparator());
        getViewMenu().add(skinToneFilterAction);
    }

    private void addHomeUserMenus() {
        // Adds the skin-tone report action to the Reports menu after a separator.
        getReportsMenu().add(new JSeparator());
        getReportsMenu().add(skinToneReportAction);
    }

    /**
     * Exit goes through the event bus as an ExitEvent rather than ending the program here.
     */
    final void publishEvent() {
        EventBus.getInstance().publish(new ExitEvent());
    }

    /**
     * The filter shows directories and names ending in ".csv" in any case: "a.CSV" is accepted
     * because the path is lowercased, but "mycsv" is not because the character before "csv" must
     * be a dot.
     */
    protected void exportCsv() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.addChoosableFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {
                if (f.isDirectory())
                    return true;
                String absolutePath = f.getAbsolutePath().toLowerCase();
                String SUFFIX = "csv";
                if (absolutePath.endsWith(SUFFIX) &&
                    (absolutePath.charAt(absolutePath.length() -
                                         SUFFIX.length() -
                                         1) == '.'))
                    return true;
                return false;
            }

            @Override
            public String getDescription() {
                return "CSV (Comma Separated Values)";
            }

        });

        int returnVal = fileChooser.showSaveDialog(this);
        if (JFileChooser.APPROVE_OPTION == returnVal) {
            File file = fileChooser.getSelectedFile();
            try {
                String path = file.getCanonicalPath();
                // This check is case-sensitive, so "a.CSV" is written as "a.CSV.csv". An
                // IOException from the canonical path is printed and nothing is written.
                if (!path.endsWith(".csv")) {
                    file = new File(path + ".csv");
                }
                writeCsv(file);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Walks every category in getAllCategories order and skips empty lists and results with no
     * default region. The header goes out just before the first row, so with no such rows the file
     * stays empty.
     */
    private void writeCsv(File file) {
        boolean headerWritten = false;
        try {
            FileWriter writer = new FileWriter(file);
            for (Category category : (List<Category>) (List) Category.getAllCategories()) {
                List images = getClassifier().getImages(category);
                if (images == null || images.size() == 0) continue;
                for (Object o : images) {
                    ScanResult result = (ScanResult) o;
                    if (result.getDefaultRegion() == null) continue;
                    if (!headerWritten) {
                        headerWritten = true;
                        writer.append("Filename,FileLocation,Filesize,Access,Modified,Created,SHA1,MD5,Height,Width,ImageType,Username,Category,Browser\n");
                    }
                    // Only the file name is quoted. The browser column is added only for
                    // CachedFileEntry rows, so other rows end after the Category column, one field
                    // short of the header.
                    writer.append("\"").append(result.getDefaultFilename()).append("\"").append(",");
                    writer.append(result.getDirectory() + "").append(",");
                    writer.append(result.getFilesize()+"").append(",");
                    writer.append(result.getLastAccessDate()+"").append(",");
                    writer.append(result.getModifiedDate()+"").append(",");
                    writer.append(result.getCreateDate()+"").append(",");
                    writer.append(result.getSignatureMatch().getSignature().getSha1String()+"").append(",");
                    writer.append(result.getSignatureMatch().getSignature().getMd5String()+"").append(",");
                    writer.append(result.getHeight()+"").append(",");
                    writer.append(result.getWidth()+"").append(",");
                    writer.append(result.getMimeType()).append(",");
                    writer.append(result.getFileOwner()).append(",");
                    writer.append(category.getCategoryName());
                    if (result instanceof CachedFileEntry) {
                        writer.append(",").append(((CachedFileEntry) result).getCacheRecord().getBrowser());
                    }
                    writer.append("\n");
                }
            }
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the layout, view, reports and scan mode menus, takes the save-keyhole button off the
     * keyhole toolbar, hides extraction on the thumbnail toolbar and turns off every docking
     * operation, so the user can't rearrange views. It then loads the home-user layout, or builds
     * and saves the default one.
     */
    protected void switchToHomeUserMode() {
        getMainMenuBar().remove(getLayoutMenu());
        getMainMenuBar().remove(getViewMenu());
        getMainMenuBar().remove(getReportsMenu());
        if (getScanModeMenu() != null) getMainMenuBar().remove(getScanModeMenu());
        for (Component b : getImageSizeToolBar().getComponents()) {
            if (b instanceof JButton) {
                JButton button = (JButton) b;
                if (saveKeyholeAction == button.getAction()) {
                    getImageSizeToolBar().remove(b);
                    break;
                }
            }
        }
        getThumbnailSizeState().setExtractHidden(true);
        rootWindow.getRootWindowProperties().getDockingWindowProperties().setCloseEnabled(false);
        rootWindow.getRootWindowProperties().getDockingWindowProperties().setMinimizeEnabled(false);
        rootWindow.getRootWindowProperties().getDockingWindowProperties().setDockEnabled(false);
        rootWindow.getRootWindowProperties().getDockingWindowProperties().setUndockEnabled(false);
        rootWindow.getRootWindowProperties().getDockingWindowProperties().setDragEnabled(false);
        if (!loadLayout("homeUser.lay")) {
            // The home-user arrangement is the default one, written once for the next start.
            arrangeDefaultSplits();
            saveLayout(HOME_USER_LAYOUT);
        }
    }

    /**
     * Posts updateSafeCategoryButtons to the event thread.
     */
    protected void refreshUserInterface() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateSafeCategoryButtons();
            }
        });
    }

    /**
     * Clears every list, then tells the SeedListener views that nothing is selected.
     */
    public void clearClassifier() {
        classifierPanel.clearAll();
        notifyResultSelected(null);
    }

    public void setCurrentCategory(final Category category) {
        classifierPanel.setCurrentCategory(category);
        // the shared thumbnail view reloads with the selected tab's images
        getThumbnailPanel().onCategorySelected(category);
    }

    /**
     * On the event thread. While isLoggedIn is true and the category is restricted, doClick fires
     * the full blur button's action, which applies the full blur filter; then every
     * CategoryListener view is told, with ArrayIndexOutOfBoundsException swallowed per view.
     */
    public void onCategorySelected(final Category category) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (isLoggedIn() && !isUnrestricted()) {
                    getFieldModeButton().doClick();
                }
                for (ClosableDockView view : viewsByTitle.values()) {
                    try {
                        Component c = view.getComponent();
                        if (c instanceof CategoryListener) {
                            ((CategoryListener)c).onCategorySelected(category);
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        // swallow
                    }
                }
            }
        });
    }

    /**
     * Unlike loadLayoutAction, the read result is ignored and the wait cursor is always reset.
     */
    public void loadPerspective(SavedPerspective perspective) {
        setWaitCursor(true);
        readPerspective(perspective.getFile());
        setWaitCursor(false);
    }

    public void selectScanFolder(String key) {
        getScanToolbar().setScanPath(key);
    }

    /**
     * Passes the arguments straight to the thumbnail panel, which must be registered.
     */
    public void addThumbnail(int mode, ScanResult r, int state, Category category) {
        ThumbnailTabbedPanel panel = ((ThumbnailTabbedPanel) viewsByTitle.get(THUMBNAILS_TITLE).getComponent());
        panel.addThumbnail(mode, r, state, category);
    }

    public void addSubmission(ScanResult r, SubmissionRecord record) {
        classifierPanel.addSubmission(r, record);
    }

    public void resetStatus() {
        getStatusBar().reset();
    }

    public void setPaused(boolean paused) {
        getStatusBar().setPaused(paused);
    }

    /**
     * A scan started: its counters and clock start from 0, on one timer.
     */
    public void clearStatusBar() {
        resetStatus();
    }

    /**
     * A scan or crawl request, or Clear all: the counters start again from 0, and the clock runs
     * only while a scan or crawl is on.
     */
    public void refreshStatusBar() {
        // Counters restart from 0, and the clock is stopped unless Controller reports a scan
        // running.
        clearStatusBar();
        if (!Controller.isScanning()) {
            getStatusBar().stopTimer();
        }
    }

    /**
     * False when there is no user status. Static because the static category actions call it at
     * class initialization.
     */
    protected static boolean canSubmit(Category category) {
        UserStatus userStatus = Controller.getUserStatus();
        return userStatus == null ? false : userStatus.canSubmit(category);
    }

    /**
     * When safe submissions are allowed, the first three category buttons (safe, explicit, child
     * in categoryActions order) are shown. Otherwise the category toolbar is hidden through its
     * toggle action and its item is taken out of the Toolbar menu.
     */
    protected void updateSafeCategoryButtons() {
        if (canSubmit(Category.SAFE)) {
            getCategoryToolBar().getComponent(0).setVisible(true);
            getCategoryToolBar().getComponent(1).setVisible(true);
            getCategoryToolBar().getComponent(2).setVisible(true);
        } else {
            ((ComponentToggleAction) getCategoryMenuItem().getAction()).hide();
            getToolbarMenu().remove(getCategoryMenuItem());
        }
    }

    /**
     * Removes only when the category has images, using the same id lookup as hasImagesInCategory.
     */
    public void removeCategoryImages(int category) {
        if (hasImagesInCategory(category)) {
            getClassifier().removeImagesInCategory(category);
        }
    }

    public void applySearchFilter() {
        getImageViewer().fitToView();
    }

    /**
     * Hands the folder set to the classifier to remove matching images.
     */
    public void removeFolders(Set<String> folders) {
        getClassifier().removeImagesMatching(folders);
    }

    /**
     * Static and parented to no window, so it can be shown from static code.
     */
    public static void showEvaluationModeMessage() {
        JOptionPane.showMessageDialog(null, EVALUATION_MODE_TEXT, EVALUATION_MODE_TITLE, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Returns Controller.isOfflineMode(); every evaluation-mode guard in this frame goes through
     * this method.
     */
    protected boolean isLoggedIn() {
        return Controller.isOfflineMode();
    }

    /**
     * Judged by the category the classifier is displaying, not by the selected image.
     */
    protected boolean isUnrestricted() {
        return !Category.isRestricted(classifierPanel.getDisplayedCategoryId());
    }

    public boolean hasImagesInCategory(int category) {
        // Maps the int id to a Category and tests that its image list is not empty.
        return getClassifier().getImages(Category.getCategory(category)).size() != 0;
    }

    /**
     * Starts a scan of the folder on the scan toolbar with the label "AUTO SCAN".
     */
    public void startAutoScan(String folder) {
        getScanToolbar().startScan(folder, "AUTO SCAN");
    }

    /**
     * Starts the scan toolbar's browser search.
     */
    public void showKeyholeInfo() {
        getScanToolbar().startBrowserSearch();
    }

    /**
     * Starts the scan toolbar's full search.
     */
    public void showHelp() {
        getScanToolbar().startFullSearch();
    }

    /**
     * Static, so it holds no frame reference; when a view closes it unticks that view's Window
     * menu item, and it never throws, so no close is vetoed.
     */
    public static class ViewCloseListener extends DockingWindowAdapter {

        public void windowClosing(DockingWindow window) throws OperationAbortedException {
            if (window instanceof ClosableDockView) {
                ClosableDockView view = (ClosableDockView) window;
                JCheckBoxMenuItem item = view.getMenuItem();
                if (item != null) {
                    item.setSelected(false);
                }
            }
        }
    }

    /**
     * A layout places some views and leaves others closed, so the ticks of the Window menu are set
     * from the window each time the menu opens: ticked while the view is in the window.
     */
    public class WindowMenuListener implements MenuListener {

        public void menuSelected(MenuEvent e) {
            for (ClosableDockView view : viewsByTitle.values()) {
                if (view.getMenuItem() != null) {
                    // A view with a root window is currently placed in the window, so its item is
                    // ticked; a closed view's item is unticked.
                    view.getMenuItem().setSelected(view.getRootWindow() != null);
                }
            }
        }

        public void menuDeselected(MenuEvent e) {
        }

        public void menuCanceled(MenuEvent e) {
        }
    }

    /**
     * The slider value is read when the event arrives and applied to the viewer in a later
     * event-queue task; values range from MIN_ZOOM to MAX_ZOOM.
     */
    public class ZoomSliderListener implements ChangeListener {

        public void stateChanged(ChangeEvent e) {
            JSlider slider = (JSlider) e.getSource();
            final int value = slider.getValue();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getImageViewer().setKeyholeSize(value);
                }
            });
        }
    }

    /**
     * Re-orients every LabeledSlider nested in the toolbar when the toolbar's orientation changes,
     * then invalidates the frame.
     */
    class LayoutOrientationListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // JToolBar reports its orientation as an Integer, SwingConstants HORIZONTAL or
            // VERTICAL.
            final int newOrientation = ((Integer) evt.getNewValue()).intValue();
            final PropertyChangeEvent event = evt;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    applyOrientation(((Container)event.getSource()).getComponents(), newOrientation);
                    // The frame is invalidated after the sliders change so the next validation
                    // lays out their new shape.
                    MainFrame.this.invalidate();
                }
            });
        }

        /**
         * Recurses into nested containers but stops at each LabeledSlider, which handles its own
         * children.
         */
        protected void applyOrientation(Component[] components, int newOrientation) {
            for (Component c : components) {
                if (c instanceof LabeledSlider) {
                    ((LabeledSlider)c).changeOrientation(newOrientation);
                } else if (c instanceof Container) {
                    applyOrientation(((Container) c).getComponents(), newOrientation);
                }
            }
        }
    }

    /**
     * Menu and toolbar actions built from a text and an optional icon; the two-argument form
     * starts enabled.
     */
    public abstract class MenuAction extends AbstractAction {
        public MenuAction(String text, Icon icon) {
            this(text, icon, true);
        }

        public MenuAction(String text, Icon icon, boolean enabled) {
            super(text, icon);
            setEnabled(enabled);
        }
    }

    /**
     * Fills the snapshot on a background thread, reading the classifier lists from there, and
     * saves it through the report store.
     */
    class ReportGenerationWorker extends SwingWorker<Void, Void> {
        protected ScanSnapshot report;

        public ReportGenerationWorker(ScanSnapshot report) {
            this.report = report;
        }

        protected Void doInBackground() throws Exception {
            // Progress goes 0, 15, 30, 55, 70, 85 and then 100 at the end; SwingWorker accepts
            // only values from 0 to 100.
            int progress = 0;
            setProgress(progress);
            report.setSummary(buildReportSummary());
            setProgress(progress += 15);
            report.setChildImages(getReportImages(Category.CHILD));
            setProgress(progress += 15);
            report.setExplicitImages(getReportImages(Category.EXPLICIT));
            setProgress(progress += 25);
            report.setIndecentImages(getReportImages(Category.INDECENT));
            setProgress(progress += 15);
            report.setCautionImages(getReportImages(Category.CAUTION));
            setProgress(progress += 15);
            saveReport(report);
            setProgress(progress = 100);
            return null;
        }

        public ScanSnapshot getReport() {
            return report;
        }
    }
}
