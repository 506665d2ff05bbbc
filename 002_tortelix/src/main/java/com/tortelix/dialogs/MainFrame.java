/*
 * Adapts the docking main frame with four thumbnail categories, six docked panels, a fixed default
 * split layout and menus filtered by the user's access rights. The base class's hooks are
 * overridden here: initPanels reads the icon array set by initCategoryIcons and the toolbar from
 * getThumbnailSizeState, and arrangeDefaultSplits looks views up by the titles given in
 * initPanels. Each menu getter builds its menu once and caches it in an inherited field, so later
 * calls return the same menu. Login events that arrive on the event bus are passed to
 * showLoginStatus.
 */
package com.tortelix.dialogs;

import com.tortelix.permissions.PermissionManager;
import com.tortelix.model.AppContext;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.events.LoginEvent;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.KeyholeViewerPanel;
import com.tortelix.viewer.access.AccessRights;
import com.tortelix.viewer.categories.IconCategory;
import com.tortelix.viewer.dockingwindows.DockingWindowInfo;
import com.tortelix.viewer.dockingwindows.ClosableDockView;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.dockingwindows.CopyrightScanPanel;
import com.tortelix.viewer.images.filters.ScaledFilter;
import com.tortelix.viewer.panels.ImageInfoPanel;
import com.tortelix.viewer.panels.ViewNotesPanel;
import com.tortelix.viewer.perspective.SavedPerspective;
import com.tortelix.viewer.thumbnail2.ThumbnailTabbedPanel;
import com.tortelix.viewer.thumbnail2.ThumbnailToolbar;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.util.Direction;

/**
 * Main frame with the ownership/license, keyhole, thumbnail and copyright
 * scan views.
 */
public class MainFrame extends com.tortelix.viewer.dockingwindows.MainFrame {

	protected static final String OWNERSHIP_VIEW_KEY = "Ownership/License Info";
	
	private static final String DEFAULT_LAYOUT_FILE = "default.cpy";
	
	public MainFrame(AppContext appContext, UserStatus userStatus) {
		super(appContext, userStatus);
		// Filter index 0 goes to both the static Controller and the image viewer, so both hold the
		// same filter instance.
		ScaledFilter scaledFilter= getScaledFilter(0);
		Controller.setScaledFilter(scaledFilter);
		getImageViewer().setFilter(scaledFilter);
	}
	

	@Override
	protected void initCategoryIcons() {
		// initPanels passes this array to the thumbnail panel, so it must be set before initPanels
		// runs or that panel gets whatever the field held at the time. The UNKNOWN category has no
		// icon.
		iconCategories = new IconCategory[] {
				new IconCategory( Category.UNKNOWN, null),
				new IconCategory( Category.MINE, mineIcon), 
				new IconCategory( Category.NOT_MINE, notMineIcon), 		
				new IconCategory( Category.PUBLIC_DOMAIN, publicDomainIcon)
		};				
	}

	@Override
	protected void initPanels() {
		// arrangeDefaultSplits looks up four of these titles in viewsByTitle, and getViewMenu
		// looks up the title of each closable entry, so these titles must match the keys that map
		// holds.
		panels = new DockingWindowInfo[] {
				new DockingWindowInfo(1, 
						NOTES_TITLE, null, new ViewNotesPanel()),
		    new DockingWindowInfo(3, 
		    		OWNERSHIP_VIEW_KEY, null, new ImageInfoPanel()),
			    new DockingWindowInfo(6, 
		    		IMAGE_VIEWER_TITLE, null, new KeyholeViewerPanel(null)),
			    new DockingWindowInfo(7,
		    		STATUS_BAR_TITLE, 
	    			null, getStatusBar().getView(), true, false),
			    new DockingWindowInfo(8, 
		    		THUMBNAILS_TITLE,
		    		null, new ThumbnailTabbedPanel(getThumbnailSizeState(), iconCategories)), 
			    new DockingWindowInfo(12, 
		    		SCAN_TITLE, 
		    		null, new CopyrightScanPanel(),true,false)
		};
	}

	@Override
	protected String getDefaultLayoutName() {
		return DEFAULT_LAYOUT_FILE;
	}

	@Override
	protected String getLayoutExtension() {
		if (layoutExtension == null) {
			// Read from the message bundle on the first call only; later calls return the cached
			// text.
			layoutExtension = messages.getMessage("CopyrightMainFrame.extension.layout");
		}
		return layoutExtension;
	}

	@Override
	protected ThumbnailToolbar getThumbnailSizeState() {
		if (thumbnailToolbar == null) {
			thumbnailToolbar = new ThumbnailToolbar(null);
		}
		return thumbnailToolbar;
	}

	/**
	 *  Arranges splits on the docking window layout.
	 */
	@Override
	protected void arrangeDefaultSplits() {
		View cSView = viewsByTitle.get(SCAN_TITLE);
		View kHView = viewsByTitle.get(IMAGE_VIEWER_TITLE);
		View eIView = viewsByTitle.get(OWNERSHIP_VIEW_KEY);
		
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		// By default the left column takes 25% of the width and the scan view takes 22% of that
		// column's height. Only a screen exactly 1024 pixels wide switches to 35% and 25%, so
		// widths such as 1152 or 1280 keep the defaults.
		float ratio1 = 0.25f;
		float ratio2 = 0.22f;
		if (dimension.width == 1024) {
			ratio1 = 0.35f;
			ratio2 = 0.25f;
		} 
		// Top-to-bottom stack: the scan view gets ratio2 of the height, and the rest is halved
		// between the keyhole and ownership views. At 0.22 that gives 22%, 39% and 39%.
		SplitWindow sTViewPanelSplit = new SplitWindow(false, ratio2, cSView,
				new SplitWindow(false, 0.5f, kHView, eIView));

		// The stacked column sits to the left of the thumbnails. On a 1024-wide screen it gets
		// about 0.35 × 1024 ≈ 358 pixels. The notes and status bar views are not placed in this
		// tree.
		SplitWindow rootSplitWindow = new SplitWindow(true, ratio1, sTViewPanelSplit,
				viewsByTitle.get(THUMBNAILS_TITLE));
		rootWindow.setWindow(rootSplitWindow);

		rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);
		rootWindow.getWindowBar(Direction.RIGHT).setEnabled(true);
		rootWindow.getWindowBar(Direction.LEFT).setEnabled(true);
	}

	@Override
	protected void registerEventListeners() {
		// Get the status bar listening for events
		registerStatusListener();
		this.addWindowListener(this);
	
		// Only this event name is subscribed. processEvent then acts only on LoginEvent instances
		// and ignores every other type.
		EventBus.getInstance().addListener("LoginSuccessfulEvent", this);
	}

	/**
	 * Creates and returns the menu bar with the menus the user has rights to.
	 * 
	 * @return the menu bar
	 */
	@Override
	protected JMenuBar getMainMenuBar() {
		// Access rights are checked only when the bar is first built, so a later change in user
		// status leaves the cached bar as it is. A menu is added only when the user has its right
		// and its getter returns non-null.
		if (menuBar == null) {
			menuBar = new JMenuBar();
			if (AccessRights.hasRight(getUserStatus(), PermissionManager.FILE_MENU)) {
				JMenu fileMenu = getFileMenu();
				if (fileMenu != null)
					menuBar.add(fileMenu);
			}
			if (AccessRights.hasRight(getUserStatus(),
					PermissionManager.LAYOUT_MENU)) {
				JMenu layoutMenu = getLayoutMenu();
				if (layoutMenu != null)
					menuBar.add(layoutMenu);
			}
			if (AccessRights.hasRight(getUserStatus(),
					PermissionManager.WINDOWS_MENU)) {
				JMenu viewMenu = getViewMenu();
				if (viewMenu != null)
					menuBar.add(viewMenu);
			}
			if (AccessRights.hasRight(getUserStatus(), PermissionManager.HELP_MENU)) {
				JMenu helpMenu = getHelpMenu();
				if (helpMenu != null)
					menuBar.add(helpMenu);
			}
		}
		return menuBar;
	}

	/**
	 * Creates a new "Help" menu.
	 */
	@Override
	protected JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu( HELP_MENU_TITLE);
			helpMenu.add(new JMenuItem(helpAction));
			helpMenu.add(new JMenuItem(aboutAction));
		}
		return helpMenu;
	}
	
	/**
	 * Creates a new "Layout" menu.
	 */
	@Override
	protected JMenu getLayoutMenu() {
		if (layoutMenu == null) {
			layoutMenu = new JMenu( LAYOUT_MENU_TITLE);
			layoutMenu.add(saveLayoutAction);
			layoutMenu.add(saveLayoutAsAction);
			layoutMenu.addSeparator();
			layoutMenu.add(loadLayoutAction);
			layoutMenu.addSeparator();
			layoutMenu.add(resetLayoutAction);
		
			// The separator and perspective entries are added only when the perspective directory
			// holds at least one saved perspective.
			List perspectives = loadPerspectives(this.getPerspectiveDirectory());
			if (perspectives.size() > 0) {
				layoutMenu.addSeparator();
				for (Iterator iter = perspectives.iterator(); iter.hasNext();) {
					final SavedPerspective savedPerspective = (SavedPerspective) iter
							.next();
					// Select the default layout.
					boolean isDefaultLayout = savedPerspective.getFile().getName().equalsIgnoreCase(DEFAULT_LAYOUT_FILE);
					// layoutMenu is already assigned here, so the getLayoutMenu call inside
					// addPerspectiveMenuItem returns it instead of building it again. The name
					// match ignores case, so a file named Default.CPY is also checked.
					addPerspectiveMenuItem(savedPerspective, isDefaultLayout);
				}
			}
		}
		return layoutMenu;
	}

	/**
	 * Appends a checkbox item to the end of the layout menu, building that menu first if it does
	 * not exist yet. Choosing the item loads its perspective.
	 */
	@Override
	public void addPerspectiveMenuItem(final SavedPerspective savedPerspective, boolean isDefaultLayout) {
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(
			new MenuAction(savedPerspective.getName(), null, true) {
					public void actionPerformed(ActionEvent actionEvent) {
						loadPerspective(savedPerspective);
					}
				});
		this.getLayoutMenu().add(menuItem);
		getPerspectiveGroup().add(menuItem);
		// The item joins the shared perspective group before its selected state is set. It starts
		// checked only when the caller passes isDefaultLayout as true.
		menuItem.setSelected(isDefaultLayout);
	}

	/**
	 * Returns the "Show/Hide Views" menu.
	 */
	@Override
	protected JMenu getViewMenu() {
		// Views are looked up when the menu is first built, so viewsByTitle must already be filled
		// by then. A closable panel with no view gets no item, and each item created starts
		// checked and is linked back to its view.
		if(viewMenu == null) {
			viewMenu = new JMenu(VIEW_MENU_TITLE);
			JMenu windowMenu = new JMenu(WINDOW_MENU_TITLE);
			viewMenu.add(windowMenu);
			windowMenu.addMenuListener(new WindowMenuListener());
			
			// Add a check box item for each closable view.
			for (DockingWindowInfo dockView : panels) {
				if (dockView.isClosable()) {
					ClosableDockView closableDockView = viewsByTitle.get(dockView.getTitle());
					if (closableDockView != null) {
						JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(closableDockView
								.getReportModel());
						windowMenu.add(menuItem).setSelected(true);
						closableDockView.setMenuItem(menuItem);

					}
				}
			}
		}
		return viewMenu;
	}

	/**
	 * Returns the File menu.
	 */
	@Override
	protected JMenu getFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu(FILE_MENU_TITLE);
			// The login item and its separator appear only when getLoginMenuItem returns non-null,
			// while Exit is always added.
			JMenuItem loginMenuItem = getLoginMenuItem();
			if (loginMenuItem != null) {
				fileMenu.add(loginMenuItem);
				fileMenu.addSeparator();
			}
			fileMenu.add(getExitMenuItem());
		}
		return fileMenu;
	}

	@Override
	protected JMenuItem getLoginMenuItem() {
		// Without the LOGIN_LOGOUT right the field is returned as it is, which is null unless an
		// earlier call created it.
		if (AccessRights.hasRight(getUserStatus(), PermissionManager.LOGIN_LOGOUT)) {
			if (loginMenuItem == null) {
				loginMenuItem = new JMenuItem(LOGIN_TEXT);
			}
		}
		return loginMenuItem;		
	}

	@Override
	protected JMenuItem getExitMenuItem() {
		if (exitMenuItem == null) {
			exitMenuItem = new JMenuItem(exitAction);		// Exit
			exitMenuItem.setMnemonic(600);
		}
		return exitMenuItem;
	}

	@Override
	public void processEvent(AppEvent appEvent) {
		// Events of any other type are ignored.
		if (appEvent instanceof LoginEvent) {
			LoginEvent loginEvent = (LoginEvent) appEvent;
			showLoginStatus(loginEvent.getServer(), loginEvent.getLoginRequest());
		}
	}

}
