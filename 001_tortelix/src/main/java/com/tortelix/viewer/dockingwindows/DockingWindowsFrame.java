package com.tortelix.viewer.dockingwindows;

import com.tortelix.events.LoginResultEvent;
import com.tortelix.events.UpdateCacheEvent;
import com.tortelix.client.ClientInfo;
import com.tortelix.client.ImageSubmission;
import com.tortelix.client.ScanModeSettings;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.submissions.ImageSubmissionManager;
import com.tortelix.common.QueueConsumer;
import com.tortelix.common.TaskQueue;
import com.tortelix.common.ResourceLoader;
import com.tortelix.jmx.JMXManager;
import com.tortelix.jmx.SRJMXHelper;
import com.tortelix.jmx.queue.QueueStats;
import com.tortelix.jmx.events.JmxToggleEvent;
import com.tortelix.jmx.stats.ViewerStats;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.protocol.requests.LoginRequest;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.CategorizedImageCache;
import com.tortelix.viewer.CategoryFilterPanel;
import com.tortelix.viewer.LabeledSlider;
import com.tortelix.viewer.MainPanel;
import com.tortelix.viewer.SliderFactory;
import com.tortelix.viewer.ToolBarGroup;
import com.tortelix.viewer.IconUtils;
import com.tortelix.viewer.perspective.PerspectiveData;
import com.tortelix.viewer.perspective.PerspectiveFileChooser;
import com.tortelix.viewer.actions.CallbackToggleAction;
import com.tortelix.viewer.actions.CategoryAction;
import com.tortelix.viewer.actions.ComponentToggleAction;
import com.tortelix.viewer.actions.SearchAction;
import com.tortelix.viewer.actions2.OpenUrlAction;
import com.tortelix.viewer.events.ChangeKeyholeContainerEvent;
import com.tortelix.viewer.events.ExitEvent;
import com.tortelix.viewer.events.KeyholeAddedEvent;
import com.tortelix.viewer.events.KeyholeClearedEvent;
import com.tortelix.viewer.events.LoginMessageEvent;
import com.tortelix.viewer.events.LogoutMessageEvent;
import com.tortelix.viewer.events.ResetBlurEvent;
import com.tortelix.viewer.events.ResetImageSizeEvent;
import com.tortelix.viewer.events.SaveKeyholeEvent;
import com.tortelix.viewer.events.ScanModeChangeEvent;
import com.tortelix.viewer.images.filters.ScaledFilter;
import com.tortelix.viewer.images.filters.ScaledFilterFactory;
import com.tortelix.viewer.listener.ActionCallback;
import com.tortelix.viewer.listeners.Clearable;
import com.tortelix.viewer.listeners.SubmissionListener;
import com.tortelix.viewer.permissions.AccessRights;
import com.tortelix.viewer.categories.IconCategory;
import com.tortelix.viewer.evaluation.NewEvaluationModeDialog;
import com.tortelix.viewer.localimage.BitziQueryPanel;
import com.tortelix.viewer.localimage.ExifViewerPanel;
import com.tortelix.viewer.localimage.KeyholePanel;
import com.tortelix.viewer.localimage.LocalImageInfoPanel;
import com.tortelix.viewer.localimage.NotesPanel;
import com.tortelix.viewer.localimage.SubmissionsPanel;
import com.tortelix.viewer.model.CountSummary;
import com.tortelix.viewer.model.FileRecord;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.report.CreateReportDialog;
import com.tortelix.viewer.report.ManageReportsDialog;
import com.tortelix.viewer.report.ManageSessionsDialog;
import com.tortelix.viewer.report.ReportStore;
import com.tortelix.viewer.status.CounterModel;
import com.tortelix.viewer.status.ScanTracker;
import com.tortelix.viewer.status.StatusListener;
import com.tortelix.viewer.thumbnails.CategoryTabbedPanel;
import com.tortelix.viewer.thumbnails.ThumbnailToolbar;
import com.tortelix.viewer.about.AboutBoxDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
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
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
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

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.DockingWindowListener;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.SoftBlueIceDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;

import org.apache.commons.resources.Messages;
import org.jdesktop.swingworker.SwingWorker;
import org.tigris.toolbar.ToolBarFactory;

/**
 * Implements EventListener so the bus names registered in initialize reach processEvent,
 * ActionCallback so the two keyhole toggle actions route their clicks back to onAction, and
 * WindowListener so closing the window posts an ExitEvent instead of disposing the frame directly.
 */
public class DockingWindowsFrame extends JFrame implements EventListener, ActionCallback, WindowListener {
	// /////////////////////////////////////////////////////////////////////////
	//
	// CONSTANTS
	//
	// /////////////////////////////////////////////////////////////////////////

	// Window IDs
	public static final int NOTES_PANEL_ID = 1;
	/**
	 * These IDs key the ViewMap built in the constructor; the status bar entry in panelDefinitions
	 * uses the literal 7, for which no constant is declared.
	 */
	public static final int IMAGE_INFO_PANEL_ID = 3;
	public static final int KEYHOLES_PANEL_ID = 4;
	public static final int SUBMISSIONS_PANEL_ID = 5;
	public static final int IMAGE_VIEWER_PANEL_ID = 6;
	public static final int THUMBNAILS_PANEL_ID = 8;
	public static final int EXIF_PANEL_ID = 9;
	public static final int BITZI_PANEL_ID = 11;
	public static final int SCAN_PANEL_ID = 12;

	// Perspective Consants
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Resolved through Controller.dataFilePath in getPerspectiveDirectory, which also creates the
	 * directory on every call.
	 */
	private static final String PERSPECTIVES_DIR_NAME = "perspectives";
	/**
	 * Loaded by the constructor at startup, and the menu entry whose file has this name (compared
	 * case-insensitively) starts checked in the layout menu.
	 */
	private static final String DEFAULT_LAYOUT_FILE_NAME = "default.lay";

	/**
	 * Null until a perspective file is loaded and applied; setCurrentPerspective keeps
	 * saveLayoutAction enabled only while this is non-null.
	 */
	private PerspectiveData currentPerspective;
	private JMenuBar menuBar;

	// The root window: the top level window container. Only one root window is
	// allowed.
	protected RootWindow rootWindow;

	/**
	 * MIN_SLIDER_VALUE, SLIDER_MAX_200 and INITIAL_SLIDER_VALUE configure the keyhole toolbar
	 * slider: a range of 10 to 200 starting at 30.
	 */
	public static final int MIN_SLIDER_VALUE = 10;
	public static final int DEFAULT_SLIDER_MAX_100 = 100;
	/**
	 * The value 1 equals java.awt.Frame.ICONIFIED, so iconifyWindow passes it to setExtendedState
	 * and capturePerspective tests the extended-state bitmask with it.
	 */
	public static final int MENU_STATE_ICONIFIED_FLAG = 1;
	public static final int ICON_SIZE_16 = 16;
	public static final int SLIDER_MAX_200 = 200;
	public static final int SCREEN_WIDTH_640 = 640;
	public static final int INITIAL_SLIDER_VALUE = 30;
	public static final int SLIDER_MAX_200_ALT = 200;
	public static final int SLIDER_TICK_SPACING = 10;
	public static final int MENU_STATE_MAXIMIZED_FLAG = 1;
	protected static final String CHILD_PORN_ICON_PATH = "images/categories/ChildPorn.gif";
	protected static final String ZAFE_ICON_PATH = "images/categories/Zafe.gif";
	protected static final String UNKNOWN_ICON_PATH = "images/categories/unknown.gif";
	protected static final String SEXUAL_ICON_PATH = "images/categories/Sexual.gif";
	protected static final String PERSONAL_ICON_PATH = "images/categories/Personal.gif";

	// /////////////////////////////////////////////////////////////////////////
	//
	// ICONS
	//
	// /////////////////////////////////////////////////////////////////////////

	private static final Icon safeIcon = IconUtils.loadIcon(ZAFE_ICON_PATH);

	/**
	 * Static, so every frame and the static category actions below share the same icon instances,
	 * loaded once when the class initializes.
	 */
	private static final Icon childPornIcon = IconUtils.loadIcon(CHILD_PORN_ICON_PATH);

	private static final Icon explicitIcon = IconUtils.loadIcon(SEXUAL_ICON_PATH);

	private static final Icon familyIcon = IconUtils.loadIcon(PERSONAL_ICON_PATH);

	private static final Icon icon16 = IconUtils.loadSquareIcon("images/icon16.png", ICON_SIZE_16);

	private static final Icon selectKeyholeIcon = IconUtils
			.loadIcon("images/toolbar/keyhole/select_keyhole.jpg");

	private static final Icon selectKeyholeDownIcon = IconUtils
			.loadIcon("images/toolbar/keyhole/select_keyhole_down.jpg");

	private static final Icon saveKeyholeIcon = IconUtils
			.loadIcon("images/toolbar/keyhole/save_keyhole_2.jpg");

	private final Icon defaultImageSizeIcon = IconUtils.loadIcon("images/default-image-size.jpg");

	private final Icon decreaseKeyholeIcon = IconUtils.loadIcon("images/sliders/decrease-keyhole.jpg");

	private final Icon increaseKeyholeIcon = IconUtils.loadIcon("images/sliders/increase-keyhole.jpg");

	// /////////////////////////////////////////////////////////////////////////
	//
	// ACTIONS
	//
	// /////////////////////////////////////////////////////////////////////////

	private final CallbackToggleAction selectKeyholeAction = new CallbackToggleAction(this,
			selectKeyholeTitle, selectKeyholeIcon, selectKeyholeDownIcon, false, false, -1);

	private final CallbackToggleAction saveKeyholeAction = new CallbackToggleAction(this,
			saveKeyholeTitle, saveKeyholeIcon, false, false, -1);

	/**
	 * The queue name is reused by registerJmxBeans to build the JMX object name; the constructor
	 * clears, starts and attaches consumers to it before any submission can arrive.
	 */
	private final TaskQueue imageClassifier = new TaskQueue("ImageClassifier");

	/**
	 * Saves the current window layout to the current perspective file.
	 */
	private final BaseAction saveLayoutAction = new BaseAction(saveLayoutTitle, null, false) {
		// Captures fresh bounds and frame state, then copies name, description and target file
		// from the current perspective so the existing file is overwritten in place; with no
		// current perspective nothing is written, matching the action being disabled then.
		public void actionPerformed(ActionEvent event) {
			PerspectiveData perspective = capturePerspective();
			PerspectiveData current = getCurrentPerspective();
			if (current != null) {
				setWaitCursor(true);
				perspective.setDescription(current.getDescription());
				perspective.setName(current.getName());
				perspective.setFile(current.getFile());
				savePerspective(perspective);
				setWaitCursor(false);
			}
		}
	};

	/**
	 * Restores the default layout.
	 */
	private final BaseAction resetLayoutAction = new BaseAction(resetLayoutTitle, null, true) {
		// Rebuilds the computed split layout and maximizes; currentPerspective is left unchanged,
		// so Save still targets the last loaded file.
		public void actionPerformed(ActionEvent event) {
			setDefaultLayout();
			maximizeWindow();
		}
	};

	/**
	 * This and the two report actions below all pass through the license check in their target
	 * methods before opening any dialog.
	 */
	private final BaseAction manageLogsAction = new BaseAction(manageLogsTitle, null, true) {
		public void actionPerformed(ActionEvent event) {
			manageLogs();
		}
	};

	private final BaseAction generateReportAction = new BaseAction(generateReportTitle, null, true) {
		public void actionPerformed(ActionEvent event) {
			generateReport();
		}
	};

	private final BaseAction manageReportsAction = new BaseAction(manageReportsTitle, null, true) {
		public void actionPerformed(ActionEvent event) {
			manageReports();
		}
	};

	/**
	 * Saves the current layout to a new file chosen by the user.
	 */
	private final BaseAction saveLayoutAsAction = new BaseAction(saveLayoutAsTitle, null) {
		// clonePerspective opens a save dialog and returns null on cancel; otherwise the file is
		// written and a new checked entry is added to the layout menu.
		public void actionPerformed(ActionEvent event) {
			PerspectiveData perspective = clonePerspective(getCurrentPerspective());
			if (perspective != null) {
				setWaitCursor(true);
				savePerspective(perspective);
				addPerspectiveItem(perspective, true);
				setWaitCursor(false);
			}
		}
	};

	/**
	 * Restores a layout from a file chosen by the user.
	 */
	private final BaseAction loadLayoutAction = new BaseAction(loadLayoutTitle, null) {
		// Passing null makes choosePerspectiveFile show an open dialog; the returned object only
		// supplies the file, because loadPerspectiveFile replaces it with the PerspectiveData
		// stored inside that file.
		public void actionPerformed(ActionEvent event) {
			PerspectiveData perspective = choosePerspectiveFile(null);
			if (perspective != null) {
				loadPerspective(perspective);
			}
		}
	};

	/**
	 * Posts a cache update request.
	 */
	private final BaseAction updateCacheAction = new BaseAction(updateCacheTitle, null) {
		public void actionPerformed(ActionEvent event) {
			// The frame does not handle UpdateCacheEvent itself; whatever is registered for it on
			// the bus does the work.
			EventBus.getInstance().post(new UpdateCacheEvent());
		}
	};

	/**
	 * Switch to field mode
	 */
	private final BaseAction fieldModeAction = new BaseAction(fieldModeTitle, null) {
		public void actionPerformed(ActionEvent event) {
			// true selects field mode and false (below) forensics mode; the matching check boxes
			// share modeButtonGroup so only one is ever checked.
			EventBus.getInstance().post(new ScanModeChangeEvent(true));
		}
	};

	/**
	 * Switch to forensics mode
	 */
	private final BaseAction forensicsModeAction = new BaseAction(forensicsModeTitle, null) {
		public void actionPerformed(ActionEvent event) {
			EventBus.getInstance().post(new ScanModeChangeEvent(false));
		}
	};

	/**
	 * Swaps the menu item to the opposite action and disables it until updateTitle re-enables it
	 * when a LoginResultEvent arrives; getLoginMenuItem is not null-checked here because this
	 * action only fires from that item.
	 */
	final BaseAction logoutAction = new BaseAction(logoutTitle, null) {
		public void actionPerformed(ActionEvent event) {
			getLoginMenuItem().setAction(loginAction);
			getLoginMenuItem().setEnabled(false);
			postLogoutEvent();
		}
	};

	/**
	 * Mirror of logoutAction: the item shows logout while disabled and waits for updateTitle to
	 * re-enable it.
	 */
	final BaseAction loginAction = new BaseAction(loginTitle, null) {
		public void actionPerformed(ActionEvent event) {
			getLoginMenuItem().setAction(logoutAction);
			getLoginMenuItem().setEnabled(false);
			postLoginEvent();
		}
	};

	/**
	 * Passed to ToolBarFactory.createToolBar as the keyhole toolbar contents; the slider, a
	 * separator and the resize action are appended afterwards in getKeyholeToolBar.
	 */
	private final Object[] keyholeToolBarItems = {
			selectKeyholeAction,
			saveKeyholeAction,
			null, };

	/**
	 * canSubmit runs during class initialization, so each category action's enabled state reflects
	 * Controller's user status at that moment; a null status yields false and a disabled action.
	 */
	protected static final CategoryAction safeCategoryAction = new CategoryAction(safeIcon,
			Category.SAFE, canSubmit(Category.SAFE));

	protected static final CategoryAction explicitCategoryAction = new CategoryAction(explicitIcon,
			Category.EXPLICIT, canSubmit(Category.EXPLICIT));

	protected static final CategoryAction childCategoryAction = new CategoryAction(childPornIcon,
			Category.CHILD, canSubmit(Category.CHILD));

	protected static final CategoryAction familyCategoryAction = new CategoryAction(familyIcon,
			Category.FAMILY, canSubmit(Category.FAMILY));

	/**
	 * All titles and prompts below are resolved once from this bundle when the class loads, so
	 * changing locale later does not relabel existing components.
	 */
	private static Messages messages = ResourceLoader.getMessages(
			"com.tortelix.viewer.resources.clientViewer", true);
	private static final String windowTitle = messages
			.getMessage("DockingWindowsFrame.titleString");
	private static final String keyholePrompt = messages
			.getMessage("DockingWindowsFrame.prompt.description");
	private static final String helpUrl = messages.getMessage("DockingWindowsFrame.url.help");

	private static final String offlineStatus = messages
			.getMessage("DockingWindowsFrame.status.offline");

	// /////////////////////////////////////////////////////////////////////////
	//
	// MISC
	//
	// /////////////////////////////////////////////////////////////////////////
	private static final String generatingReportPrompt = messages
			.getMessage("DockingWindowsFrame.prompt.report.generating");
	/**
	 * Used both to filter files in listPerspectives and, with a dot prepended, as the suffix
	 * appended to saved layout files that lack it.
	 */
	private static final String layoutExtension = messages
			.getMessage("DockingWindowsFrame.extension.layout");

	// /////////////////////////////////////////////////////////////////////////
	//
	// GUI LABELS
	//
	// /////////////////////////////////////////////////////////////////////////

	private static final String notesPanelTitle = messages
			.getMessage("DockingWindowsFrame.panel.title.notes");
	private static final String imageInfoPanelTitle = messages
			.getMessage("DockingWindowsFrame.panel.title.imageInfo");
	private static final String keyholesPanelTitle = messages
			.getMessage("DockingWindowsFrame.panel.title.keyholes");
	private static final String submissionsPanelTitle = messages
			.getMessage("DockingWindowsFrame.panel.title.submissions");
	private static final String imageViewerPanelTitle = messages
			.getMessage("DockingWindowsFrame.panel.title.imageViewer");
	private static final String statusBarPanelTitle = messages
			.getMessage("DockingWindowsFrame.panel.title.statusBar");
	private static final String thumbnailsPanelTitle = messages
			.getMessage("DockingWindowsFrame.panel.title.thumbnails");
	private static final String exifPanelTitle = messages
			.getMessage("DockingWindowsFrame.panel.title.exif");
	private static final String bitziPanelTitle = messages
			.getMessage("DockingWindowsFrame.panel.title.bitzi");
	private static final String scanPanelTitle = messages
			.getMessage("DockingWindowsFrame.panel.title.scanpanel");
	private static final String selectKeyholeTitle = messages
			.getMessage("DockingWindowsFrame.action.title.keyhole.select");
	private static final String saveKeyholeTitle = messages
			.getMessage("DockingWindowsFrame.action.title.keyhole.save");
	private static final String saveLayoutTitle = messages
			.getMessage("DockingWindowsFrame.action.title.layout.save");
	private static final String resetLayoutTitle = messages
			.getMessage("DockingWindowsFrame.action.title.layout.reset");
	private static final String manageLogsTitle = messages
			.getMessage("DockingWindowsFrame.action.title.logs.manage");
	private static final String generateReportTitle = messages
			.getMessage("DockingWindowsFrame.action.title.report.generate");
	private static final String manageReportsTitle = messages
			.getMessage("DockingWindowsFrame.action.title.report.manage");
	private static final String saveLayoutAsTitle = messages
			.getMessage("DockingWindowsFrame.action.title.layout.save.as");
	private static final String loadLayoutTitle = messages
			.getMessage("DockingWindowsFrame.action.title.layout.load");
	private static final String updateCacheTitle = messages
			.getMessage("DockingWindowsFrame.action.title.cache.update");
	private static final String fieldModeTitle = messages
			.getMessage("DockingWindowsFrame.action.title.mode.field");
	private static final String forensicsModeTitle = messages
			.getMessage("DockingWindowsFrame.action.title.mode.forensics");
	private static final String logoutTitle = messages
			.getMessage("DockingWindowsFrame.action.title.logout");
	private static final String loginTitle = messages
			.getMessage("DockingWindowsFrame.action.title.login");
	private static final String exitTitle = messages
			.getMessage("DockingWindowsFrame.action.title.exit");
	private static final String helpTitle = messages
			.getMessage("DockingWindowsFrame.action.title.help");
	private static final String aboutTitle = messages
			.getMessage("DockingWindowsFrame.action.title.about");
	private static final String debugTitle = messages
			.getMessage("DockingWindowsFrame.action.title.debug");
	private static final String jmxTitle = messages
			.getMessage("DockingWindowsFrame.action.title.jmx");
	private static final String keyholeToolBarTitle = messages
			.getMessage("DockingWindowsFrame.action.title.keyhole");
	private static final String submitToolBarTitle = messages
			.getMessage("DockingWindowsFrame.action.title.submit");
	private static final String fileMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.file");
	private static final String categoryMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.category");
	private static final String thumbnailMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.thumbnail");
	private static final String imageSizeMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.imageSize");
	private static final String keyholeMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.keyhole");
	private static final String reportsMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.reports");
	private static final String helpMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.help");
	private static final String layoutMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.layout");
	private static final String windowMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.window");
	private static final String viewMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.view");
	private static final String toolBarMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.toolbar");
	private static final String scanModeMenuTitle = messages
			.getMessage("DockingWindowsFrame.menu.title.scanMode");
	// GUI Image Size Controls
	private static final String resizeImageTitle = messages
			.getMessage("DockingWindowsFrame.action.title.resizeImage");

	/**
	 * Toolbar button on the keyhole toolbar; it only posts ResetImageSizeEvent, leaving the
	 * resizing to bus listeners.
	 */
	private final BaseAction resizeImageAction = new BaseAction(resizeImageTitle,
			defaultImageSizeIcon) {
		public void actionPerformed(ActionEvent event) {
			EventBus.getInstance().post(new ResetImageSizeEvent());
		}
	};

	/**
	 * Posts the same ExitEvent as windowClosing, so menu exit and the window close box follow one
	 * path; exitApplication is what disposes the frame.
	 */
	protected final BaseAction exitAction = new BaseAction(exitTitle, null) {
		public void actionPerformed(ActionEvent e) {
			EventBus.getInstance().post(new ExitEvent());
		}
	};

	/**
	 * Order matters: getSubmitToolBar hides component 0 assuming it is the SAFE button, and
	 * updateSubmitPermissions shows components 0 to 2 by index.
	 */
	private static final Object[] categoryActions = {
			safeCategoryAction,
			explicitCategoryAction,
			childCategoryAction,
			familyCategoryAction };

	protected static final OpenUrlAction helpAction = new OpenUrlAction(helpTitle, null, helpUrl);

	protected final BaseAction aboutAction = new BaseAction(aboutTitle, null, true) {
		public void actionPerformed(ActionEvent e) {
			AboutBoxDialog dialog = new AboutBoxDialog();
			dialog.setModal(true);
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
		}
	};

	protected static final SearchAction debugAction = new SearchAction(debugTitle, null, null);

	/**
	 * Flips the flag and posts it; the Help menu check box is initialized from the flag only once,
	 * when the menu is built.
	 */
	protected final BaseAction jmxAction = new BaseAction(jmxTitle, null) {
		public void actionPerformed(ActionEvent event) {
			jmxIntegrationEnabled = !jmxIntegrationEnabled;
			EventBus.getInstance().post(new JmxToggleEvent(jmxIntegrationEnabled));
		}
	};
	protected boolean jmxIntegrationEnabled = false;

	/**
	 * Created during field initialization, so the keyhole and blur toolbars are built here through
	 * their lazy getters before the constructor body runs; MainPanel receives them as docked
	 * toolbar regions.
	 */
	private final ToolBarGroup[] dockingRegions = {
			new ToolBarGroup("North", getKeyholeToolBar(), true),
			new ToolBarGroup("East", getBlurToolBar(), true) };
	/**
	 * UNKNOWN comes first with a null icon; the array is handed to CategoryTabbedPanel to define
	 * its category tabs.
	 */
	private final IconCategory[] categoryEntries = {
			new IconCategory(Category.UNKNOWN, null),
			new IconCategory(Category.SAFE, safeIcon),
			new IconCategory(Category.EXPLICIT, explicitIcon),
			new IconCategory(Category.CHILD, childPornIcon),
			new IconCategory(Category.FAMILY, familyIcon), };

	/**
	 * Every panel component is constructed here, once per frame, whether or not the user's rights
	 * later admit it; the constructor filters entries with AccessRights.checkCategoryRights and
	 * the view menu uses isVisible.
	 */
	private final DockingWindowInfo[] panelDefinitions = {
			new DockingWindowInfo(NOTES_PANEL_ID, notesPanelTitle, icon16, new NotesPanel()),
			new DockingWindowInfo(IMAGE_INFO_PANEL_ID, imageInfoPanelTitle, icon16,
					new LocalImageInfoPanel()),
			new DockingWindowInfo(KEYHOLES_PANEL_ID, keyholesPanelTitle, icon16,
					new KeyholePanel()),
			new DockingWindowInfo(SUBMISSIONS_PANEL_ID, submissionsPanelTitle, icon16,
					new SubmissionsPanel()),
			new DockingWindowInfo(IMAGE_VIEWER_PANEL_ID, imageViewerPanelTitle, icon16,
					new MainPanel(dockingRegions)),
			new DockingWindowInfo(7, statusBarPanelTitle, icon16, getStatusBar().getView(), true,
					false),
			new DockingWindowInfo(THUMBNAILS_PANEL_ID, thumbnailsPanelTitle, icon16,
					new CategoryTabbedPanel(getThumbnailFilterModel(), categoryEntries)),
			new DockingWindowInfo(EXIF_PANEL_ID, exifPanelTitle, icon16, new ExifViewerPanel()),
			new DockingWindowInfo(BITZI_PANEL_ID, bitziPanelTitle, icon16, new BitziQueryPanel()),
			new DockingWindowInfo(SCAN_PANEL_ID, scanPanelTitle, icon16,
					new ScanDirectorySelectionToolbar(), true, false), };

	/**
	 * Keyed by localized title; getters such as getImageViewer and getScanToolbar dereference the
	 * lookup directly, so they require that the user's rights admitted that panel, otherwise they
	 * throw NullPointerException.
	 */
	private HashMap<String, DockableView> panelViews = new HashMap<String, DockableView>();
	/**
	 * Like keyholeToolBar, blurToolBar and thumbnailFilterModel, this has no initializer on
	 * purpose: it is assigned during panelDefinitions initialization, and an explicit "= null"
	 * here would run later in field order and discard the instance already built.
	 */
	private CounterModel statusModel;

	// /////////////////////////////////////////////////////////////////////////
	//
	// DATA MEMBERS
	//
	// /////////////////////////////////////////////////////////////////////////

	// //// Menu items
	private JMenu categoryMenu;
	private JMenuItem childMenuItem;
	private JMenuItem explicitMenuItem;
	private JMenuItem safeMenuItem;
	private JMenu fileMenu;
	private JMenuItem exitMenuItem;
	private JMenu viewMenu;
	private JMenu layoutMenu;
	private JMenu reportsMenu;
	private JToolBar submitToolBar;
	private JToolBar keyholeToolBar;
	private JToolBar blurToolBar;
	private JMenu helpMenu;
	private JMenu scanModeMenu;
	private JCheckBoxMenuItem fieldModeItem;
	private ButtonGroup modeButtonGroup;
	private JCheckBoxMenuItem forensicsModeItem;
	private ScanModeSettings scanModeSettings;
	private JMenuItem updateCacheMenuItem;
	protected CategorizedImageCache imageList;
	protected CategoryFilterPanel contentView;
	private ButtonGroup perspectiveButtonGroup;
	/**
	 * Read only in the constructor to decide how many consumers drain imageClassifier; changing it
	 * afterwards has no effect.
	 */
	private int classifierListenerCount = 4;
	private ThumbnailToolbar thumbnailFilterModel;
	private ReportStore reportGenerator;
	private DockingWindowCloseListener dockingListener;
	private JCheckBoxMenuItem categoryMenuItem;
	private JMenu toolBarMenu;

	private JMenuItem loginMenuItem;
	private JMenuItem familyMenuItem;
	private JToggleButton noBlurButton;
	private JToggleButton blur30Button;
	private JToggleButton blur60Button;
	private JToggleButton blur100Button;
	/**
	 * Indexes into blurFilters used by the blur toggle buttons; BLUR_INDEX_60 is also the initial
	 * selection.
	 */
	protected static final int BLUR_INDEX_NONE = 0;
	protected static final int BLUR_INDEX_30 = 1;
	protected static final int BLUR_INDEX_60 = 2;
	protected static final int BLUR_INDEX_100 = 3;
	protected static final ButtonGroup blurButtonGroup = new ButtonGroup();
	/**
	 * Both filter arrays hold four entries built in the static block from the parallel offset
	 * arrays, each offset passed as the second argument to ScaledFilterFactory.createScaledFilter.
	 */
	private static final ScaledFilter[] blurFilters = new ScaledFilter[4];
	private static int[] blurFilterOffsets = { 0, 7, 14, 21 };
	private static final ScaledFilter[] thumbnailFilters = new ScaledFilter[4];
	private static int[] thumbnailFilterOffsets = { 0, 2, 5, 12 };
	private static final Icon blur0Icon;
	private static final Icon blur30Icon;
	private static final Icon blur60Icon;
	private static final Icon blur100Icon;
	private static final Cursor waitCursor;
	private static final Cursor defaultCursor;

	static {
		// Builds the four viewer blur filters and four thumbnail filters before any instance
		// exists, then installs the filter at index 2 in Controller so the initial blur matches
		// the button that getBlur60Button preselects.
		for (int i = 0; i < blurFilters.length; i++) {
			blurFilters[i] = ScaledFilterFactory.createScaledFilter(1, blurFilterOffsets[i]);
		}
		for (int i = 0; i < thumbnailFilters.length; i++) {
			thumbnailFilters[i] = ScaledFilterFactory.createScaledFilter(1,
					thumbnailFilterOffsets[i]);
		}
		Controller.setScaledFilter(blurFilters[2]);
		blur0Icon = IconUtils.loadIcon("images/toolbar/blur/blur-0.jpg");
		blur30Icon = IconUtils.loadIcon("images/toolbar/blur/blur-30.jpg");
		blur60Icon = IconUtils.loadIcon("images/toolbar/blur/blur-60.jpg");
		blur100Icon = IconUtils.loadIcon("images/toolbar/blur/blur-100.jpg");
		waitCursor = new Cursor(Cursor.WAIT_CURSOR);
		defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// CONSTRUCTOR
	//
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Sets up the basic UI and initializes content loaders and view controllers.
	 */
	public DockingWindowsFrame(ScanModeSettings scanModeSettings, UserStatus userStatus) {
		// Order matters: the queue is running before submissions can be enqueued, panelViews is
		// filled before initialize (whose JMX and status-bar setup look panels up), and the menu
		// bar is built after that because the view menu reads panelViews.
		super();
		this.scanModeSettings = scanModeSettings;
		// Clearing first drops anything left in the queue before it starts; consumers are attached
		// after start, and each one handles items one at a time through process.
		imageClassifier.clear();
		imageClassifier.start();

		for (int i = 0; i < classifierListenerCount; i++) {
			imageClassifier.addConsumer(new QueueConsumer() {

				public void process(Object object) {
					// Any object enqueued that is not an ImageSubmission throws ClassCastException
					// here; the cache already exists because registerJmxBeans created it during
					// initialize.
					ImageSubmission submission = (ImageSubmission) object;
					getImageList().register(submission);
				}

				/**
				 * {@inheritDoc}
				 */
				public void complete() {
				}

			});
		}

		setTitle(windowTitle);

		ViewMap viewMap = new ViewMap();

		DockingWindowInfo[] definitions = panelDefinitions;
		// Panels the user has no rights to are left out of both viewMap and panelViews, so they
		// can neither be docked nor looked up by title.
		for (DockingWindowInfo winInfo : definitions) {
			Object accessLevel = null;
			if (AccessRights.checkCategoryRights(userStatus, winInfo)) {
				DockableView view = new DockableView(winInfo.getTitle(), winInfo.getIcon(),
						winInfo.getComponent(), winInfo.isVisible());
				viewMap.addView(winInfo.getWindowId(), view);
				panelViews.put(winInfo.getTitle(), view);
			}
		}

		// Must follow the loop above: registerJmxBeans calls getImageList, which looks up the
		// thumbnails panel in panelViews.
		initialize();

		rootWindow = DockingUtil.createRootWindow(viewMap, true);

		// Set the root pane's menu bar to our menu bar
		setJMenuBar(getMainMenuBar());

		// Set the layout for this content pane and add the root window to it
		getContentPane().setLayout(new BorderLayout());

		// The root window is the core component of the docking window system
		getContentPane().add(rootWindow, BorderLayout.CENTER);
		// The status bar view is also the component of the status bar docking entry in
		// panelDefinitions.
		getContentPane().add(getStatusBar().getView(), BorderLayout.SOUTH);

		// Packing before the theme and layout gives the frame a size that applyPerspective or
		// maximizeWindow then overrides.
		pack();

		// Apply the soft blue ice theme
		rootWindow.getRootWindowProperties().addSuperObject(
				new SoftBlueIceDockingTheme().getRootWindowProperties());

		// Title bar style properties
		RootWindowProperties titleBarProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
		rootWindow.getRootWindowProperties().addSuperObject(titleBarProperties);

		// Try to restore a perspective layout or fall back to default
		if (!loadNamedPerspective(DEFAULT_LAYOUT_FILE_NAME)) {
			setDefaultLayout();
			maximizeWindow();
		}

		// Runs after the layout so the thumbnails panel's filter is the same cache the classifier
		// consumers register into.
		bindThumbnails();

		// One shared DockingWindowCloseListener is attached to every view so closing a window
		// unchecks its View menu item.
		for (int i = 0; i < viewMap.getViewCount(); i++) {

			viewMap.getViewAtIndex(i).addListener(getDockingListener());

		}
	}

	/**
	 * Menus consult Controller's user status, while the userStatus constructor argument is used
	 * only for filtering panels.
	 */
	private UserStatus getCurrentUserStatus() {
		return Controller.getUserStatus();
	}

	protected void postLogoutEvent() {
		EventBus.getInstance().post(new LogoutMessageEvent());

	}

	protected void postLoginEvent() {
		EventBus.getInstance().post(new LoginMessageEvent());

	}

	private DockingWindowListener getDockingListener() {
		if (dockingListener == null) {
			dockingListener = new DockingWindowCloseListener();
		}
		return dockingListener;
	}

	/**
	 * Shows the log management dialog.
	 */
	protected void manageLogs() {
		// An expired license shows the evaluation-mode dialog without a cancel button instead of
		// the sessions dialog; manageReports and generateReport use the same gate.
		if (Controller.isLicenseExpired()) {
			NewEvaluationModeDialog.getInstance().setCancelButtonVisible(false).setVisible(true);
		} else {
			ManageSessionsDialog dialog = new ManageSessionsDialog(this);
			dialog.setModal(true);
			dialog.setVisible(true);
		}
	}

	/**
	 * Shows the report management dialog.
	 */
	protected void manageReports() {
		if (Controller.isLicenseExpired()) {
			NewEvaluationModeDialog.getInstance().setCancelButtonVisible(false).setVisible(true);
		} else {
			ManageReportsDialog dialog = new ManageReportsDialog(this, getReportGenerator());
			dialog.setModal(true);
			dialog.setVisible(true);
		}
	}

	/**
	 * Asks for the report options and generates the report in the background.
	 */
	protected void generateReport() {
		if (Controller.isLicenseExpired()) {
			NewEvaluationModeDialog.getInstance().setCancelButtonVisible(false).setVisible(true);
		} else {
			// The dialog edits this snapshot in place; if not canceled, the same object is handed
			// to ReportWorker, which adds statistics and entries before saving.
			ScanSnapshot snapshot = new ScanSnapshot();
			CreateReportDialog dialog = new CreateReportDialog(snapshot);
			dialog.setModal(true);
			dialog.setVisible(true);
			if (!dialog.isCanceled()) {
				// The 0 to 100 range matches the steps ReportWorker reports: 0, 10, 30, 60 and
				// 100.
				final ProgressMonitor progressMonitor = new ProgressMonitor(this,
						generatingReportPrompt, "", 0, 100);
				progressMonitor.setProgress(0);
				// One millisecond makes the monitor decide to pop up almost at once rather than
				// after its default delay.
				progressMonitor.setMillisToDecideToPopup(1);
				final ReportWorker reportWorker = new ReportWorker(snapshot);
				reportWorker.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						// SwingWorker delivers property changes on the event thread, so updating
						// the monitor here needs no invokeLater; a cancel from the monitor is
						// turned into reportWorker.cancel(true), which interrupts the background
						// thread.
						if ("progress" == evt.getPropertyName()) {
							int progress = (Integer) evt.getNewValue();
							progressMonitor.setProgress(progress);
							String message = String.format(messages
									.getMessage("DockingWindowsFrame.report.progress",
											Integer.valueOf(progress)));
							progressMonitor.setNote(message);
							if (progressMonitor.isCanceled() || reportWorker.isDone()) {
								Toolkit.getDefaultToolkit().beep();
								if (progressMonitor.isCanceled()) {
									reportWorker.cancel(true);
								}
							}
						}
					}
				});
				reportWorker.execute();
			}
		}
	}

	/**
	 * @param snapshot
	 */
	private void saveReport(ScanSnapshot snapshot) {
		// An IOException is only printed; doInBackground still proceeds to report 100 percent
		// progress.
		try {
			getReportGenerator().saveReport(snapshot);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private ReportStore getReportGenerator() {
		if (reportGenerator == null) {
			reportGenerator = new ReportStore();
		}
		return reportGenerator;
	}

	/**
	 * Only Category.CHILD and Category.EXPLICIT are collected; any other category, or an empty
	 * list, returns null rather than an empty set, so with zero Category.CHILD submissions the
	 * snapshot's entries are null.
	 */
	private HashSet<FileRecord> getCategoryEntries(Category category) {
		HashSet<FileRecord> records = null;
		List<ImageSubmission> list = null;
		if (category == Category.CHILD) {
			list = imageList.getChildList();
		} else if (category == Category.EXPLICIT) {
			list = imageList.getExplicitList();
		}
		if (list != null && list.size() > 0) {
			records = new HashSet<FileRecord>();
			for (ImageSubmission c : list) {
				records.add(new FileRecord(c));
			}
		}
		return records;
	}

	/**
	 * Runs on the worker thread from doInBackground; combines the sizes of the cache's category
	 * lists with counters held by Controller into one CountSummary.
	 */
	private CountSummary createReportStatistics() {
		CountSummary summary = new CountSummary();
		summary.setUniqueCount(imageList.getChildList().size());
		summary.setIdenticalCount(imageList.getSafeList().size());
		summary.setSimilarCount(imageList.getExplicitList().size());
		summary.setSkippedCount(imageList.getUnknownList().size());
		summary.setErrorCount(Controller.getSafeCount());
		summary.setPendingCount(Controller.getExplicitCount());
		summary.setFailedCount(Controller.getUnknownCount());
		return summary;
	}

	/**
	 * @return ScanDirectorySelectionToolbar
	 */
	private ScanDirectorySelectionToolbar getScanToolbar() {
		// Cast relies on the scan panel entry holding a ScanDirectorySelectionToolbar and on that
		// panel having been admitted.
		return (ScanDirectorySelectionToolbar) panelViews.get(scanPanelTitle).getComponent();
	}

	/**
	 * Creates a layout from the current layout context and the supplied layout
	 * data.
	 * 
	 * @param layoutData
	 */
	protected PerspectiveData clonePerspective(PerspectiveData layoutData) {
		// Captures the live bounds and state, carries over name and description, then shows a save
		// dialog because a non-null argument is passed; returns null on cancel.
		PerspectiveData copy = capturePerspective();
		if (layoutData != null) {
			copy.setName(layoutData.getName());
			copy.setDescription(layoutData.getDescription());
		}
		return choosePerspectiveFile(copy);
	}

	/**
	 * @return the currentLayout
	 */
	protected PerspectiveData getCurrentPerspective() {
		return currentPerspective;
	}

	/**
	 * @param currentLayout
	 *            the currentLayout to set
	 */
	protected void setCurrentPerspective(PerspectiveData currentLayout) {
		this.currentPerspective = currentLayout;
		// Keeps the Layout menu's Save entry in step with whether there is a file to overwrite.
		saveLayoutAction.setEnabled(currentLayout != null);
	}

	/**
	 * Lets the user choose a perspective file and optionally a name and
	 * description.
	 * 
	 * @param layoutData
	 * @return the chosen perspective, or null if the dialog was cancelled
	 */
	protected PerspectiveData choosePerspectiveFile(PerspectiveData layoutData) {
		// A null argument selects the open dialog and a non-null one the save dialog; cancel
		// always returns null, even when an object was passed in.
		PerspectiveFileChooser chooser = new PerspectiveFileChooser(getPerspectiveDirectory(),
				layoutExtension, layoutData);
		int r;
		if (layoutData == null) {
			r = chooser.showOpenDialog(this);
		} else {
			r = chooser.showSaveDialog(this);
		}
		if (r == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (file != null) {
				// Appends the extension when missing, so typing "office" in the save dialog writes
				// office plus a dot and layoutExtension.
				if (!file.getName().endsWith(layoutExtension)) {
					file = new File(file.getAbsolutePath() + "." + layoutExtension);
				}
				if (layoutData == null) {
					layoutData = new PerspectiveData();
				}
				String description = chooser.getPerspectiveName();
				// With no name entered, the file name minus its last four characters is used, e.g.
				// office.lay gives office.
				if (description == null || description.length() == 0) {
					description = file.getName().substring(0, file.getName().length() - 4);
				}
				layoutData.setDescription(description);
				layoutData.setName(chooser.getPerspectiveDescription());
				layoutData.setFile(file);
			}
		} else {
			layoutData = null;
		}
		return layoutData;
	}

	/**
	 * Gets or creates the local directory for the perspective files.
	 * 
	 * @return
	 */
	private File getPerspectiveDirectory() {
		// mkdirs result is ignored; callers cope with a missing directory because listPerspectives
		// checks isDirectory and loading reports FileNotFoundException as false.
		File file = new File(Controller.dataFilePath(PERSPECTIVES_DIR_NAME));
		// Create the directory if it does not exist yet
		file.mkdirs();
		return file;
	}

	/**
	 * Switches between the wait cursor and the default cursor.
	 */
	protected void setWaitCursor(boolean b) {
		setCursor(b ? waitCursor : defaultCursor);

	}

	/**
	 * Connects the thumbnails panel to the image list.
	 */
	private void bindThumbnails() {
		((CategoryTabbedPanel) panelViews.get(thumbnailsPanelTitle).getComponent())
				.setFilter(getImageList());
	}

	/**
	 * Builds a horizontal split with the left column taking the horizontal fraction and thumbnails
	 * the rest; the left column splits vertically into the scan panel on top and, below it, a
	 * 50/50 split of viewer over image info. On a 1024-pixel-wide screen the fractions widen from
	 * 0.25/0.20 to 0.35/0.25.
	 */
	final void setDefaultLayout() {
		DockableView top = panelViews.get(scanPanelTitle);
		DockableView left = panelViews.get(imageViewerPanelTitle);
		DockableView right = panelViews.get(imageInfoPanelTitle);
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		float horizontal = 0.25f;
		float vertical = 0.20f;
		if (dimension.width == 1024) {
			horizontal = 0.35f;
			vertical = 0.25f;
		}

		SplitWindow horSplitWindow = new SplitWindow(false, vertical, top, new SplitWindow(false,
				0.5f, left, right));

		rootWindow.setWindow(new SplitWindow(true, horizontal, horSplitWindow,
				panelViews.get(thumbnailsPanelTitle)));

		// Enables the edge bars so windows minimized in the docking system have somewhere to go on
		// those sides.
		rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);
		rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
		rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
	}

	/**
	 * Restores a layout file.
	 * 
	 * @param file
	 * @return true if successfull otherwise false.
	 */
	private boolean loadPerspectiveFile(File file) {
		// The file format is a serialized PerspectiveData followed by the root window's own layout
		// on the same ObjectInputStream, exactly the order savePerspective writes; any read or
		// class error returns false and the perspective is not applied.
		boolean result = false;
		FileInputStream stream = null;
		ByteArrayInputStream byteStream = null;
		ObjectInputStream objectStream = null;
		byte[] layoutData;
		try {
			stream = new FileInputStream(file);
			// The whole file is read into memory with a single read call, sized by file.length
			// cast to int.
			layoutData = new byte[(int) file.length()];
			stream.read(layoutData);
			byteStream = new ByteArrayInputStream(layoutData);
			objectStream = new ObjectInputStream(byteStream);
			PerspectiveData layout = (PerspectiveData) objectStream.readObject();
			layout.setFile(file);
			rootWindow.read(objectStream);
			applyPerspective(layout);
			result = true;
		} catch (FileNotFoundException e) {
			// do nothing this is allowed
		} catch (IOException e) {
			// ignored
		} catch (ClassNotFoundException e) {
			// ignored
		} finally {
			if (objectStream != null) {
				try {
					objectStream.close();
				} catch (IOException e) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Applies the loaded layout data to the application.
	 * 
	 * @param layout
	 */
	private void applyPerspective(PerspectiveData layout) {
		// Bounds are applied before state so a restored normal-size window returns to its saved
		// rectangle; when both flags are set, maximized takes precedence over iconified.
		if (layout != null) {
			setBounds(layout.getBounds());
			if (layout.isMaximized()) {
				maximizeWindow();
			} else if (layout.isDocked()) {
				iconifyWindow();
			}
			setCurrentPerspective(layout);
		}
	}

	/**
	 * Minimizes the main window.
	 */
	private void iconifyWindow() {
		setExtendedState(MENU_STATE_ICONIFIED_FLAG);
	}

	/**
	 * Maximizes the main window.
	 */
	final void maximizeWindow() {
		setExtendedState(JFrame.MAXIMIZED_BOTH);
	}

	/**
	 * Loads a layout file from the perspective directory.
	 * 
	 * @param resourceName
	 */
	private boolean loadNamedPerspective(String resourceName) {
		// Builds the path from the perspective directory plus the platform separator plus the file
		// name.
		return loadPerspectiveFile(new File(getPerspectiveDirectory() + FILE_SEPARATOR
				+ resourceName));
	}

	/**
	 * Saves the current window configuration
	 * 
	 * @param perspective
	 * 
	 */
	private boolean savePerspective(PerspectiveData perspective) {
		// Everything is serialized into memory first and the file is opened only afterwards, so a
		// serialization failure neither creates nor truncates the target file.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// Serialize all our objects into the byte stream.
		FileOutputStream stream = null;
		boolean result = false;
		try {
			ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
			objectStream.writeObject(perspective);
			rootWindow.write(objectStream);
			objectStream.close();
			stream = new FileOutputStream(perspective.getFile());
			stream.write(byteStream.toByteArray());
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Captures the bounds and state of the window.
	 * 
	 * @return
	 */
	final PerspectiveData capturePerspective() {
		// Iconified is tested first, so a state of ICONIFIED|MAXIMIZED_BOTH (1|6 = 7) is recorded
		// as docked only; a plain 6 records maximized, and 0 sets neither flag.
		PerspectiveData layoutData = new PerspectiveData();
		layoutData.setBounds(getBounds());
		int state = getExtendedState();
		if ((state & MENU_STATE_ICONIFIED_FLAG) == MENU_STATE_ICONIFIED_FLAG) {
			layoutData.setDocked(true);
		} else if ((state & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH) {
			layoutData.setMaximized(true);
		}
		return layoutData;
	}

	/**
	 * @param index
	 */
	private ScaledFilter getBlurFilter(int index) {
		// index must be 0 to 3, one of the BLUR_INDEX constants.
		return blurFilters[index];
	}

	private JToggleButton getNoBlurButton() {
		if (noBlurButton == null) {
			// Each blur button is created selected, but ButtonGroup.add deselects a selected
			// button when the group already has a selection, so only the first added (no blur)
			// stays selected until getBlur60Button selects its own.
			noBlurButton = new JToggleButton(blur0Icon, true);
			// blurButtonGroup is static, so buttons of every frame instance share one exclusive
			// selection.
			blurButtonGroup.add(noBlurButton);
			noBlurButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					ScaledFilter filter = getBlurFilter(BLUR_INDEX_NONE);
					// Every blur button updates both Controller's shared filter and the viewer's
					// current filter so later images and the shown image agree.
					Controller.setScaledFilter(filter);
					getImageViewer().setFilter(filter);
				}
			});
		}
		return noBlurButton;
	}

	private JToggleButton getBlur30Button() {
		if (blur30Button == null) {
			blur30Button = new JToggleButton(blur30Icon, true);
			blurButtonGroup.add(blur30Button);
			blur30Button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					ScaledFilter filter = getBlurFilter(BLUR_INDEX_30);
					Controller.setScaledFilter(filter);
					getImageViewer().setFilter(filter);
				}
			});
		}
		return blur30Button;
	}

	/**
	 * @return the blur60Button
	 */
	private JToggleButton getBlur60Button() {
		if (blur60Button == null) {
			blur60Button = new JToggleButton(blur60Icon, true);
			blurButtonGroup.add(blur60Button);
			// Selecting after add moves the group's selection from the no-blur button to this one,
			// matching blurFilters[2] installed in Controller by the static block.
			blur60Button.setSelected(true);
			blur60Button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					ScaledFilter filter = getBlurFilter(BLUR_INDEX_60);
					Controller.setScaledFilter(filter);
					getImageViewer().setFilter(filter);
				}
			});
		}
		return blur60Button;
	}

	private JToggleButton getBlur100Button() {
		if (blur100Button == null) {
			blur100Button = new JToggleButton(blur100Icon, true);
			blurButtonGroup.add(blur100Button);
			blur100Button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					ScaledFilter filter = getBlurFilter(BLUR_INDEX_100);
					Controller.setScaledFilter(filter);
					getImageViewer().setFilter(filter);
				}
			});
		}
		return blur100Button;
	}

	private JToolBar getBlurToolBar() {
		if (blurToolBar == null) {
			// Buttons are added in index order none, 30, 60, 100; this toolbar is one of the
			// dockingRegions handed to MainPanel.
			blurToolBar = new JToolBar();
			blurToolBar.add(getNoBlurButton());
			blurToolBar.add(getBlur30Button());
			blurToolBar.add(getBlur60Button());
			blurToolBar.add(getBlur100Button());
		}
		return blurToolBar;
	}

	private ThumbnailToolbar getThumbnailFilterModel() {
		if (thumbnailFilterModel == null) {
			// Shares the static thumbnailFilters; the same instance is the thumbnails panel's
			// model and a toggleable toolbar in the Toolbars menu.
			thumbnailFilterModel = new ThumbnailToolbar(thumbnailFilters);
		}
		return thumbnailFilterModel;
	}

	/**
	 * Returns the image list, creating it on first use.
	 * 
	 * @return
	 */
	private CategorizedImageCache getImageList() {
		// Depends on the thumbnails panel already being in panelViews; the first call normally
		// comes from registerJmxBeans during initialize.
		if (imageList == null) {
			imageList = new CategorizedImageCache(getThumbnailsPanel());
		}
		return imageList;
	}

	/**
	 * Creates the keyhole tool bar.
	 * 
	 * @return
	 */
	private JToolBar getKeyholeToolBar() {
		if (keyholeToolBar == null) {
			keyholeToolBar = ToolBarFactory.createToolBar(true, keyholeToolBarTitle,
					keyholeToolBarItems, true);
			// Slider from 10 to 200 starting at 30; its listener passes each value to the image
			// viewer's setIndex on the event thread.
			keyholeToolBar.add(SliderFactory.createIconSlider(MIN_SLIDER_VALUE, SLIDER_MAX_200,
					INITIAL_SLIDER_VALUE, decreaseKeyholeIcon, increaseKeyholeIcon,
					new ThumbnailSizeSliderListener()));
			keyholeToolBar.addSeparator();
			keyholeToolBar.add(resizeImageAction);
			// When the toolbar is dragged to a vertical or horizontal edge, the listener reorients
			// any LabeledSlider nested inside it.
			keyholeToolBar.addPropertyChangeListener("orientation",
					new ToolBarOrientationListener());
		}
		return keyholeToolBar;
	}

	/**
	 * Called before each newly loaded image is added, so keyhole actions stay off until a
	 * KeyholeAddedEvent re-enables them.
	 */
	private void disableKeyholeActions() {
		selectKeyholeAction.setEnabled(false);
		saveKeyholeAction.setEnabled(false);
	}

	private JToolBar getSubmitToolBar() {
		if (submitToolBar == null) {
			submitToolBar = ToolBarFactory.createToolBar(true, submitToolBarTitle, categoryActions,
					true);
			// Hides the first toolbar component when the SAFE action was created disabled, relying
			// on categoryActions placing that action first.
			if (!safeCategoryAction.isEnabled()) {
				submitToolBar.getComponent(0).setVisible(false);
			}
		}
		return submitToolBar;
	}

	/**
	 * Handles the clicking of the button with the keyhole selection rectangle
	 * icon and the keyhole collect floppy icon.
	 */
	public void onAction(ActionEvent e) {
		// Only clicks on buttons are handled; the button's action decides which branch runs, other
		// sources are ignored.
		Object source = e.getSource();
		if (source instanceof AbstractButton) {
			Action action = ((AbstractButton) source).getAction();
			if (action == saveKeyholeAction) {
				// A cancel returns null and an empty entry is ignored, so only a non-empty
				// description leads to a SaveKeyholeEvent.
				String description = JOptionPane.showInputDialog(keyholePrompt);
				if (description != null && description.length() > 0) {
					final KeyholeContainer container = getImageViewer().findContainer(description);
					EventBus.getInstance().post(new SaveKeyholeEvent(container));
				}
			} else if (action == selectKeyholeAction) {
				getImageViewer().reset();
			}
		}
	}

	/**
	 * Common init.
	 */
	private void initialize() {
		// registerJmxBeans creates the image cache and must run before anything calls imageList
		// directly; the bus names below are strings and must match those posted elsewhere.
		registerJmxBeans();
		initStatusBarListener();
		addWindowListener(this);
		EventBus.getInstance().register("KeyholeAddedEvent", this);
		EventBus.getInstance().register("KeyholeClearedEvent", this);
		EventBus.getInstance().register("ChangeKeyholeContainerEvent", this);
		EventBus.getInstance().register("LoginSuccessfulEvent", this);
		EventBus.getInstance().register("ResetBlurEvent", this);
	}

	private void registerJmxBeans() {
		// Exposes queue statistics under an object name derived from the queue's name, and the
		// cache's statistics under a fixed type name.
		JMXManager.getInstance().register(new QueueStats(imageClassifier),
				SRJMXHelper.createQueueObjectName(imageClassifier.getName()));
		JMXManager.getInstance()
				.register(new ViewerStats(getImageList()),
						SRJMXHelper.createObjectName("type=Image Lists", null));
	}

	private CounterModel getStatusBar() {
		if (statusModel == null) {
			// First called while panelDefinitions is initialized, so the same ScanTracker backs
			// both the status bar entry and the view added to the content pane.
			statusModel = new ScanTracker();
		}
		return statusModel;
	}

	/**
	 * This method initializes the menu bar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getMainMenuBar() {
		// Built once; each menu is added only when the corresponding AccessRights bit is granted,
		// so rights that change later do not alter the bar.
		JMenu menuItem = null;
		if (menuBar == null) {
			menuBar = new JMenuBar();
			if (AccessRights.checkRights(getCurrentUserStatus(), 1)) {
				menuItem = getFileMenu();
				if (menuItem != null) {
					menuBar.add(menuItem);
				}
			}
			if (AccessRights.checkRights(getCurrentUserStatus(), 4)) {
				menuItem = getReportsMenu();
				if (menuItem != null) {
					menuBar.add(menuItem);
				}
			}
			if (AccessRights.checkRights(getCurrentUserStatus(), 2)) {
			}
			if (AccessRights.checkRights(getCurrentUserStatus(), 8)) {
				menuItem = getCategoryMenu();
				if (menuItem != null) {
					menuBar.add(menuItem);
				}
			}
			if (AccessRights.checkRights(getCurrentUserStatus(), 16)) {
				menuItem = getLayoutMenu();
				if (menuItem != null) {
					menuBar.add(menuItem);
				}
			}
			if (AccessRights.checkRights(getCurrentUserStatus(), 32)) {
				menuItem = getViewMenu();
				if (menuItem != null) {
					menuBar.add(menuItem);
				}
			}
			if (AccessRights.checkRights(getCurrentUserStatus(), 64)) {
				menuItem = getHelpMenu();
				if (menuItem != null) {
					menuBar.add(menuItem);
				}
			}
		}
		return menuBar;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getReportsMenu() {
		if (reportsMenu == null) {
			reportsMenu = new JMenu(reportsMenuTitle);
			reportsMenu.add(new JMenuItem(generateReportAction));
			reportsMenu.add(new JMenuItem(manageReportsAction));
			reportsMenu.add(new JSeparator());
			reportsMenu.add(new JMenuItem(manageLogsAction));
		}
		return reportsMenu;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu(helpMenuTitle);
			helpMenu.add(new JMenuItem(helpAction));
			helpMenu.add(new JMenuItem(aboutAction));
			// The JMX toggle appears only when the tortelix.jmx.integrate system property is set
			// to any value.
			if (System.getProperty("tortelix.jmx.integrate") != null) {
				helpMenu.addSeparator();
				JCheckBoxMenuItem item = new JCheckBoxMenuItem(jmxAction);
				helpMenu.add(item);
				item.setSelected(jmxIntegrationEnabled);
			}
		}
		return helpMenu;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getLayoutMenu() {
		if (layoutMenu == null) {
			// layoutMenu is assigned before the perspective loop, so the getLayoutMenu call inside
			// addPerspectiveItem returns this same menu instead of recursing.
			layoutMenu = new JMenu(layoutMenuTitle);
			layoutMenu.add(saveLayoutAction);
			layoutMenu.add(saveLayoutAsAction);
			layoutMenu.addSeparator();
			layoutMenu.add(loadLayoutAction);
			layoutMenu.addSeparator();
			layoutMenu.add(resetLayoutAction);
			// Each readable layout file in the directory becomes a check box entry; the one named
			// like DEFAULT_LAYOUT_FILE_NAME starts selected.
			List<PerspectiveData> perspectives = listPerspectives(getPerspectiveDirectory());
			if (perspectives.size() > 0) {
				layoutMenu.addSeparator();
				for (PerspectiveData perspective : perspectives) {
					addPerspectiveItem(perspective,
							perspective.getFile().getName().equalsIgnoreCase(DEFAULT_LAYOUT_FILE_NAME));
				}
			}
		}
		return layoutMenu;
	}

	public void addPerspectiveItem(final PerspectiveData perspective, boolean selected) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(new BaseAction(
				perspective.getDescription(), null, true) {
			public void actionPerformed(ActionEvent e) {
				loadPerspective(perspective);
			}
		});
		getLayoutMenu().add(item);
		// Adding to perspectiveButtonGroup makes the perspective entries mutually exclusive, so
		// selecting one unchecks the others.
		getPerspectiveButtonGroup().add(item);
		item.setSelected(selected);
	}

	private ButtonGroup getPerspectiveButtonGroup() {
		if (perspectiveButtonGroup == null) {
			perspectiveButtonGroup = new ButtonGroup();
		}
		return perspectiveButtonGroup;
	}

	/**
	 * Lists the current perspectives.
	 * 
	 * @param perspectiveDirectory
	 * @return
	 */
	private ArrayList<PerspectiveData> listPerspectives(File perspectiveDirectory) {
		ArrayList<PerspectiveData> results = new ArrayList<PerspectiveData>();
		// Files that are not directories, end with layoutExtension and yield a non-null
		// PerspectiveData from readFromFile are listed; order follows File.listFiles, which is not
		// guaranteed.
		if (perspectiveDirectory.isDirectory()) {
			PerspectiveData perspective;
			for (File file : perspectiveDirectory.listFiles()) {
				if (!file.isDirectory()) {
					if (file.getName().endsWith(layoutExtension)) {
						perspective = PerspectiveData.readFromFile(file);
						if (perspective != null) {
							perspective.setFile(file);
							results.add(perspective);
						}
					}
				}
			}
		}
		return results;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getViewMenu() {
		if (viewMenu == null) {
			viewMenu = new JMenu(viewMenuTitle);
			JMenu windowMenu = new JMenu(windowMenuTitle);
			viewMenu.add(windowMenu);
			// Only panels marked visible and admitted by rights get a check box; storing the item
			// on the view lets DockingWindowCloseListener uncheck it when the window closes.
			for (DockingWindowInfo dwi : panelDefinitions) {
				if (dwi.isVisible()) {
					DockableView view = panelViews.get(dwi.getTitle());
					if (view != null) {
						JCheckBoxMenuItem item = new JCheckBoxMenuItem(view.getViewState());
						windowMenu.add(item).setSelected(true);
						view.setMenuItem(item);

					}
				}
			}
			viewMenu.add(getToolBarMenu());
		}
		return viewMenu;
	}

	private JMenu getToolBarMenu() {
		if (toolBarMenu == null) {
			toolBarMenu = new JMenu(toolBarMenuTitle);
			// Each ComponentToggleAction shows or hides one toolbar; all three start checked
			// because the toolbars are shown initially.
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(new ComponentToggleAction(
				keyholeMenuTitle, getKeyholeToolBar(), this));
			toolBarMenu.add(item).setSelected(true);
			toolBarMenu.add(new JCheckBoxMenuItem(new ComponentToggleAction(imageSizeMenuTitle,
					getBlurToolBar(), this))).setSelected(true);
			toolBarMenu.add(new JCheckBoxMenuItem(new ComponentToggleAction(thumbnailMenuTitle,
					getThumbnailFilterModel(), this))).setSelected(true);
		}
		return toolBarMenu;
	}

	private JCheckBoxMenuItem getCategoryMenuItem() {
		if (categoryMenuItem == null) {
			// Wraps the submit toolbar in a toggle action; updateSubmitPermissions uses this item
			// to hide the toolbar and remove the entry.
			categoryMenuItem = new JCheckBoxMenuItem(new ComponentToggleAction(categoryMenuTitle,
					getSubmitToolBar(), this));
		}
		return categoryMenuItem;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getFileMenu() {
		JMenuItem mi = null;
		if (fileMenu == null) {
			fileMenu = new JMenu(fileMenuTitle);
			// Optional items come back null when rights are missing, and their separators are
			// added only with them; Exit is always present.
			mi = getUpdateCacheMenuItem();
			if (mi != null) {
				fileMenu.add(mi);
				fileMenu.addSeparator();
			}
			mi = getLoginMenuItem();
			if (mi != null) {
				fileMenu.add(mi);
				fileMenu.addSeparator();
			}
			fileMenu.add(getExitMenuItem());
		}
		return fileMenu;
	}

	final JMenuItem getLoginMenuItem() {
		// Returns null without the rights bit; with it, the item starts with logoutAction when
		// Controller reports online and loginAction otherwise.
		if (AccessRights.checkRights(getCurrentUserStatus(), 16384)) {
			if (loginMenuItem == null) {
				loginMenuItem = new JMenuItem(Controller.isOnline() ? logoutAction : loginAction);
			}
		}
		return loginMenuItem;
	}

	private JMenuItem getUpdateCacheMenuItem() {
		if (AccessRights.checkRights(getCurrentUserStatus(), 4096)) {
			if (updateCacheMenuItem == null) {
				updateCacheMenuItem = new JMenuItem(updateCacheAction);
			}
		}
		return updateCacheMenuItem;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getScanModeMenu() {
		// Returns null when the rights bit is missing; the field and forensics items are always
		// both added when it is present.
		if (AccessRights.checkRights(getCurrentUserStatus(), 8192)) {
			if (scanModeMenu == null) {
				scanModeMenu = new JMenu(scanModeMenuTitle);
				JMenuItem mi = getFieldModeItem();
				if (mi != null) {
					scanModeMenu.add(mi);
				}
				mi = getForensicsModeItem();
				if (mi != null) {
					scanModeMenu.add(mi);
				}
			}
		}
		return scanModeMenu;
	}

	private JMenuItem getFieldModeItem() {
		if (fieldModeItem == null) {
			fieldModeItem = new JCheckBoxMenuItem(fieldModeAction);
			getModeButtonGroup().add(fieldModeItem);
			// Initial check marks come from the ScanModeSettings passed to the constructor, so
			// exactly one of the two items starts selected.
			fieldModeItem.setSelected(scanModeSettings.isFieldMode());
		}
		return fieldModeItem;
	}

	private JMenuItem getForensicsModeItem() {
		if (forensicsModeItem == null) {
			forensicsModeItem = new JCheckBoxMenuItem(forensicsModeAction);
			getModeButtonGroup().add(forensicsModeItem);
			forensicsModeItem.setSelected(!scanModeSettings.isFieldMode());
		}
		return forensicsModeItem;
	}

	private ButtonGroup getModeButtonGroup() {
		if (modeButtonGroup == null) {
			modeButtonGroup = new ButtonGroup();
		}
		return modeButtonGroup;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getExitMenuItem() {
		if (exitMenuItem == null) {
			exitMenuItem = new JMenuItem(exitAction);
			exitMenuItem.setMnemonic(600);
		}
		return exitMenuItem;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getCategoryMenu() {
		JMenuItem menuItem = null;
		if (categoryMenu == null) {
			categoryMenu = new JMenu(categoryMenuTitle);
			menuItem = getSafeMenuItem();
			if (menuItem != null) {
				categoryMenu.add(menuItem);
			}
			menuItem = getExplicitMenuItem();
			if (menuItem != null) {
				categoryMenu.add(menuItem);
			}
			menuItem = getChildMenuItem();
			if (menuItem != null) {
				categoryMenu.add(menuItem);
			}
			menuItem = getFamilyMenuItem();
			if (menuItem != null) {
				categoryMenu.add(menuItem);
			}
		}
		return categoryMenu;
	}

	private JMenuItem getChildMenuItem() {
		if (childMenuItem == null) {
			// The rights check runs only while the field is null, so a denied item is retried on
			// each call and cached once granted; the single-character accelerators below fire on a
			// plain key press with no modifier.
			if (AccessRights.checkRights(getCurrentUserStatus(), 131072)) {
				childMenuItem = new JMenuItem(childCategoryAction);
				childMenuItem.setMnemonic(KeyEvent.VK_C);
				childMenuItem.setAccelerator(KeyStroke.getKeyStroke('c'));
			}
		}
		return childMenuItem;
	}

	private JMenuItem getFamilyMenuItem() {
		if (familyMenuItem == null) {
			if (AccessRights.checkRights(getCurrentUserStatus(), 262144)) {
				familyMenuItem = new JMenuItem(familyCategoryAction);
				familyMenuItem.setMnemonic(KeyEvent.VK_P);
				familyMenuItem.setAccelerator(KeyStroke.getKeyStroke('p'));
			}
		}
		return familyMenuItem;
	}

	private JMenuItem getExplicitMenuItem() {
		if (explicitMenuItem == null) {
			if (AccessRights.checkRights(getCurrentUserStatus(), 65536)) {
				explicitMenuItem = new JMenuItem(explicitCategoryAction);
				explicitMenuItem.setMnemonic(KeyEvent.VK_P);
				explicitMenuItem.setAccelerator(KeyStroke.getKeyStroke('x'));
			}
		}
		return explicitMenuItem;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getSafeMenuItem() {
		if (safeMenuItem == null) {
			if (AccessRights.checkRights(getCurrentUserStatus(), 32768)) {
				safeMenuItem = new JMenuItem(safeCategoryAction);
				safeMenuItem.setMnemonic(KeyEvent.VK_S);
				safeMenuItem.setAccelerator(KeyStroke.getKeyStroke('z'));
			}
		}
		return safeMenuItem;
	}

	/**
	 * Refreshes the image viewer with a new image. Note that null means no image.
	 * 
	 * @param submission
	 */
	public void refreshImage(final ImageSubmission submission) {
		// Runs on the event thread and pushes the submission, or null for no image, to every panel
		// that is a SubmissionListener; an ArrayIndexOutOfBoundsException from one panel is
		// swallowed so the others still update.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (DockableView view : panelViews.values()) {
					try {
						if (view.getComponent() instanceof SubmissionListener) {
							((SubmissionListener) view.getComponent()).setSubmission(submission);
						}
					} catch (ArrayIndexOutOfBoundsException e) {
					}
				}
			}
		});
	}

	/**
	 * Receives and handles messages from the Tortelix event bus.
	 * 
	 * @param event
	 */
	public void processEvent(AppEvent event) {
		// Dispatches on the concrete event type; ChangeKeyholeContainerEvent is deferred to the
		// event thread, while the blur reset and keyhole enable changes run on the posting thread.
		if (event instanceof LoginResultEvent) {
			LoginResultEvent loginEvent = (LoginResultEvent) event;
			updateTitle(loginEvent.getClientInfo(), loginEvent.getLoginRequest());
		} else if (event instanceof ResetBlurEvent) {
			ScaledFilter filter = ((ResetBlurEvent) event).getBlurFilter();
			Controller.setScaledFilter(filter);
			getImageViewer().setFilter(filter);
		} else if (event instanceof ChangeKeyholeContainerEvent) {
			SwingUtilities.invokeLater(new Runnable() {

				/**
				 * {@inheritDoc}
				 */
				public void run() {
					getImageViewer().showContainer(((ChangeKeyholeContainerEvent) event).getContainer());
				}
			});
		} else if (event instanceof KeyholeAddedEvent) {
			selectKeyholeAction.setEnabled(true);
			saveKeyholeAction.setEnabled(true);
		} else if (event instanceof KeyholeClearedEvent) {
			selectKeyholeAction.setEnabled(false);
			saveKeyholeAction.setEnabled(false);
		}
	}

	/**
	 * With client info the title gets the client name, id and the login request's username, so
	 * loginRequest must then be non-null; without it the offline suffix is shown. The login item
	 * is switched to match and re-enabled.
	 */
	private void updateTitle(ClientInfo info, LoginRequest loginRequest) {
		StringBuilder sb = new StringBuilder();
		JMenuItem loginItem = getLoginMenuItem();
		sb.append(windowTitle);
		if (info != null) {
			sb.append(messages.getMessage("DockingWindowsFrame.title.status", info.getName(),
					Integer.valueOf(info.getId()), loginRequest.getUsername()));
			if (loginItem != null) {
				loginItem.setAction(logoutAction);
			}
		} else {
			sb.append(offlineStatus);
			if (loginItem != null) {
				loginItem.setAction(loginAction);
			}
		}
		if (loginItem != null) {
			loginItem.setEnabled(true);
		}
		setTitle(sb.toString());
	}

	/**
	 * @return the ImageViewerPanel
	 */
	private MainPanel getImageViewer() {
		return (MainPanel) panelViews.get(imageViewerPanelTitle).getComponent();
	}

	public void onOnlineChanged(boolean onlineState) {
	}

	public void onScanActiveChanged(boolean value) {
	}

	public boolean hasKeyholes() {
		// Counts every image in the cache, not only keyholes, so any registered image makes this
		// true.
		return imageList.totalCount() != 0;
	}

	public void onKeyholeAdded(final KeyholeContainer container) {
		// Keyhole and note callbacks may arrive off the event thread, so each defers the panel
		// update with invokeLater.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((KeyholePanel) panelViews.get(keyholesPanelTitle).getComponent()).addKeyhole(container);
			}
		});
	}

	public void onKeyholeCleared(final KeyholeContainer container) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				((KeyholePanel) panelViews.get(keyholesPanelTitle).getComponent()).removeKeyhole(container);
			}
		});
	}

	public void onNoteAdded(final ImageNote note) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				((NotesPanel) panelViews.get(notesPanelTitle).getComponent()).addNote(note);
			}
		});
	}

	public void onNoteChanged(final ImageNote note) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				((NotesPanel) panelViews.get(notesPanelTitle).getComponent()).removeNote(note);
			}
		});
	}

	public void onNoteDeleted(final ImageNote note) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				((NotesPanel) panelViews.get(notesPanelTitle).getComponent()).replaceNote(note);
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowActivated(WindowEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowClosed(WindowEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowClosing(WindowEvent e) {
		// Only posts ExitEvent; disposing and exiting happen in exitApplication when the event is
		// handled.
		EventBus.getInstance().post(new ExitEvent());
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowDeiconified(WindowEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowIconified(WindowEvent e) {
	}

	/**
	 * {@inheritDoc}
	 */
	public void windowOpened(WindowEvent e) {
	}

	private void initStatusBarListener() {
		// Whenever the status model changes, the scan toolbar's scan state is reset and the
		// thumbnails panel is cleared.
		getStatusBar().addListener(new StatusListener() {
			/**
			 * {@inheritDoc}
			 */
			public void onChanged() {
				getScanToolbar().resetScanState();
				getThumbnailsPanel().clearContent();
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	public void showProgress(int max, boolean determinant) {
		// max becomes the file count, determinant is passed as the scan-finished flag, and the
		// caption is cleared.
		getStatusBar().setFiles(max);
		getStatusBar().setScanFinished(determinant);
		getStatusBar().setCaption("");
	}

	private CategoryTabbedPanel getThumbnailsPanel() {
		return (CategoryTabbedPanel) panelViews.get(thumbnailsPanelTitle).getComponent();
	}

	/**
	 * Notifies listeners that this image has been added to the loading pipeline.
	 * 
	 * @param submission
	 */
	public void onImageStarted(ImageSubmission submission) {
		// Counts the image as queried, then hands it to the classifier queue, whose consumers
		// register it in the image cache.
		getStatusBar().incrementQueried();
		imageClassifier.enqueue(submission);
	}

	/**
	 * Notifies listeners that this image has been selected by a user.
	 * 
	 * @param submission
	 */
	public void onImageSelected(ImageSubmission submission) {
		// refreshImage is deferred to the event thread, while refreshSignature runs immediately on
		// the caller's thread.
		refreshImage(submission);
		imageList.refreshSignature(submission);
	}

	/**
	 * {@inheritDoc}
	 */
	public void hideProgress() {
		// This and clearStatus each advance one status counter by one.
		getStatusBar().incrementImages();
	}

	/**
	 * Updates the file count and the caption of the status bar.
	 * 
	 * @param index
	 * @param description
	 */
	public void showStatus(int index, String description) {
		getStatusBar().setFiles(index);
		getStatusBar().setCaption(description);
	}

	/**
	 * {@inheritDoc}
	 */
	public void clearStatus() {
		getStatusBar().incrementAnalyzed();
	}

	/**
	 * Update the viewer with a newly classified image.
	 * 
	 * @param submission
	 */
	public void onImageLoaded(final ImageSubmission submission) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// Disabling first means keyhole actions stay off for the new image until a
				// KeyholeAddedEvent arrives.
				disableKeyholeActions();
				getImageViewer().addImage(submission);
			}
		});
	}

	public void exitApplication() {
		// Disposes the frame before terminating the JVM with status 0.
		dispose();
		System.exit(0);
	}

	public void onImageChanged(ImageSubmission submission) {
		getImageList().remove(submission,
				(CategoryTabbedPanel) panelViews.get(thumbnailsPanelTitle).getComponent());
	}

	public void onSubmissionCompleted(final ImageSubmission submission,
			final SubmissionRecord newRecord) {
		// Applies the new category from newRecord to the cache, notes, keyhole and submissions
		// panels on the event thread, then updates the signature match; newRecord must be
		// non-null.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				getImageList().reclassify(submission,
					(CategoryTabbedPanel) panelViews.get(thumbnailsPanelTitle)
						.getComponent());
				((NotesPanel) panelViews.get(notesPanelTitle).getComponent()).recordChanged(
					submission, newRecord.getCategory());
				((KeyholePanel) panelViews.get(keyholesPanelTitle).getComponent()).setSubmissionCategory(
					submission, newRecord.getCategory());
				((SubmissionsPanel) panelViews.get(submissionsPanelTitle).getComponent()).recordChanged(
					submission, newRecord.getCategory());
				ImageSubmissionManager.getInstance().updateSignature(submission.getSignatureMatch(), true);
			}
		});
	}

	public void showSubmission(final SubmissionRecord record) {
		((SubmissionsPanel) panelViews.get(submissionsPanelTitle).getComponent()).removeRecord(record);
	}

	public void refreshLoginState() {
		// An expired license puts the scan toolbar into evaluation mode, and a valid one takes it
		// out.
		setLoginState(Controller.isLicenseExpired());
	}

	private void setLoginState(boolean loginRequired) {
		getScanToolbar().setEvaluationMode(loginRequired);
	}

	private void scheduleCategoryUpdate() {
		// Defers the permission refresh to the event thread because it changes toolbar and menu
		// components.
		SwingUtilities.invokeLater(new Runnable() {

			/**
			 * {@inheritDoc}
			 */
			public void run() {
				updateSubmitPermissions();
			}
		});
	}

	public void onFilterChanged(final ScaledFilter filter) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Updates only the viewer; unlike the blur buttons, Controller's shared filter is
				// left unchanged.
				getImageViewer().setFilter(filter);
			}
		});
	}

	public void clearKeyholes() {
		// imageList is used directly, so this requires the cache created during initialize;
		// refreshImage(null) then clears every submission listener panel.
		imageList.clearAll();
		refreshImage(null);

	}

	/**
	 * Resets all of the data oriented components of this UI.
	 */
	public void refreshComponents() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (DockableView view : panelViews.values()) {
					try {
						Component component = view.getComponent();
						if (component instanceof Clearable) {
							((Clearable) component).clear();
						}
					} catch (ArrayIndexOutOfBoundsException e) {
					}
				}
			}
		});
	}

	private void loadPerspective(PerspectiveData perspective) {
		// The boolean from loadPerspectiveFile is ignored, so an unreadable file shows no message
		// and the current perspective stays as it was.
		setWaitCursor(true);
		loadPerspectiveFile(perspective.getFile());
		setWaitCursor(false);
	}

	public void setScanStatus(String description) {
		getScanToolbar().setScanDirectory(description);
	}

	public void updateThumbnailAt(int index, ImageSubmission submission) {
		((CategoryTabbedPanel) panelViews.get(thumbnailsPanelTitle).getComponent()).insertPacket(index,
				submission);
	}

	public void addSubmission(ImageSubmission submission, SubmissionRecord record) {
		// Passes the thumbnails panel so the cache can move the submission between its tabs as the
		// record changes.
		imageList.updateSubmission(submission, record,
				(CategoryTabbedPanel) panelViews.get(thumbnailsPanelTitle).getComponent());
	}

	public void setIdle() {
		getStatusBar().reset();
	}

	public void setStatusBusy(boolean paused) {
		// The flag is forwarded to the status model as its paused state.
		getStatusBar().setPaused(paused);
	}

	private static boolean canSubmit(Category category) {
		// Static so it can run during class initialization for the category actions; a null user
		// status means no category may be submitted.
		boolean canSubmitResult = false;
		UserStatus status = Controller.getUserStatus();
		if (status != null) {
			canSubmitResult = status.canSubmit(category);
		}
		return canSubmitResult;
	}

	private void updateSubmitPermissions() {
		// Only the SAFE category decides: when allowed, the first three submit toolbar components
		// are shown; otherwise the toolbar is hidden through its toggle action and the category
		// entry is removed from the Toolbars menu.
		boolean canSubmitResult = canSubmit(Category.SAFE);
		if (canSubmitResult) {
			getSubmitToolBar().getComponent(0).setVisible(true);
			getSubmitToolBar().getComponent(1).setVisible(true);
			getSubmitToolBar().getComponent(2).setVisible(true);
		} else {
			((ComponentToggleAction) getCategoryMenuItem().getAction()).hide();
			getToolBarMenu().remove(getCategoryMenuItem());
		}
	}

	/**
	 * @param numColumns
	 */
	public void setThumbnailSize(int numColumns) {
		// Passes the column count and the thumbnails panel to the cache, which re-lays the
		// thumbnails.
		getImageList().iterateCategory(numColumns,
				(CategoryTabbedPanel) panelViews.get(thumbnailsPanelTitle).getComponent());
	}

	public void resetImageView() {
		getImageViewer().refresh();
	}

	public void setThumbnailFilter(Set<String> items) {
		// Removes the cached entries whose keys are in items, updating the thumbnails panel.
		getImageList()
				.removeByKeys(items, (CategoryTabbedPanel) panelViews.get(thumbnailsPanelTitle).getComponent());
	}

	/**
	 * Passes the keyhole slider value to the image viewer.
	 */
	public class ThumbnailSizeSliderListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			// Reads the value on the event thread and captures it, so the deferred viewer update
			// uses the value at the moment of the change.
			final int value = ((JSlider) e.getSource()).getValue();
			SwingUtilities.invokeLater(new Runnable() {

				/**
				 * {@inheritDoc}
				 */
				public void run() {
					getImageViewer().setIndex(value);
				}
			});
		}
	}

	class ToolBarOrientationListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			// The orientation property carries a JToolBar orientation integer; the walk and
			// invalidate are deferred so they run after the toolbar has finished changing.
			final int orientation = ((Integer) e.getNewValue()).intValue();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					applyToolBarOrientation(((Container) e.getSource()).getComponents(),
							orientation);
					invalidate();
				}
			});
		}

		private void applyToolBarOrientation(Component[] components, int orientation) {
			for (Component li : components) {
				// LabeledSlider is tested before Container so the slider is reoriented itself
				// rather than having its children walked; other containers are searched
				// recursively.
				if (li instanceof LabeledSlider) {
					((LabeledSlider) li).changeOrientation(orientation);
				} else if (li instanceof Container) {
					applyToolBarOrientation(((Container) li).getComponents(), orientation);
				}
			}
		}

	}

	/**
	 * Unchecks the menu item of a view when its docking window is closed.
	 */
	public static class DockingWindowCloseListener extends DockingWindowAdapter {

		/**
		 * {@inheritDoc}
		 */
		public void windowClosing(DockingWindow window) throws OperationAbortedException {
			// Only unchecks the View menu item and never throws, so the window always closes.
			if (window instanceof DockableView) {
				JCheckBoxMenuItem item = ((DockableView) window).getMenuItem();
				if (item != null) {
					item.setSelected(false);
				}
			}
		}
	}

	class ReportWorker extends SwingWorker<Void, Void> {
		private ScanSnapshot snapshot;

		public ReportWorker(ScanSnapshot snapshot) {
			this.snapshot = snapshot;
		}

		/**
		 * Main task. Executed in background thread.
		 */
		protected Void doInBackground() throws Exception {
			// Progress values match the monitor range; each setProgress fires the "progress"
			// property change handled in generateReport.
			setProgress(0);
			snapshot.setHardware(createReportStatistics());
			setProgress(10);
			snapshot.setEntries(getCategoryEntries(Category.CHILD));
			setProgress(30);
			snapshot.setExtraEntries(getCategoryEntries(Category.EXPLICIT));
			setProgress(60);
			saveReport(snapshot);
			setProgress(100);
			return null;
		}
	}

	/**
	 * Shared base for the frame's menu and toolbar actions: a title, an optional icon and an
	 * initial enabled state.
	 */
	abstract class BaseAction extends AbstractAction {
		/**
		 * @param title
		 * @param icon
		 */
		public BaseAction(String title, Icon icon) {
			// Actions built with this constructor start enabled.
			this(title, icon, true);
		}

		/**
		 * @param title
		 * @param icon
		 * @param enabled
		 */
		public BaseAction(String title, Icon icon, boolean enabled) {
			super(title, icon);
			setEnabled(enabled);
		}
	}

}
