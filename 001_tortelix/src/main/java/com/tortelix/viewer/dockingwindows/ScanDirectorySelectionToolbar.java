/*
 * Builds the toolbar that starts, pauses, resumes and stops scans, and turns button clicks into
 * messages on the shared EventBus. At first the toolbar shows a search panel with three
 * quick-search buttons, a folder chooser with a path field and Start button, and category check
 * boxes. Starting a scan swaps in a pause bar with a status label, and resetUi swaps the search
 * panel back. The scanActive, paused and scanId fields are shared by the listeners: scanId comes
 * from ScanSubscriptionStarted events and is sent with later pause, resume, stop and clear
 * messages. Evaluation mode rewires the same buttons so they show information dialogs or scan a
 * fixed directory.
 */
package com.tortelix.viewer.dockingwindows;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.messages.ScanPauseRequest;
import com.tortelix.messages.scan.ScanSubscriptionStarted;
import com.tortelix.messages.scan.StartPathScanRequest;
import com.tortelix.messages.scan.StartRootsScanRequest;
import com.tortelix.messages.scan.StopScanRequest;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.events.ClearImageEvent;
import com.tortelix.viewer.IconUtils;
import com.tortelix.viewer.toggle.ToggleSwitch;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.resources.Messages;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ScanDirectorySelectionToolbar extends JPanel {
	/**
	 * Every static text below is looked up from this bundle once, when the class is initialised,
	 * and then stays fixed for the life of the class.
	 */
	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer",true);
	private static final String evaluationModePrompt = messages.getMessage("ScanDirectorySelectionToolbar.prompt.evaluation.mode");
	private static final String scanDirectoryPrompt = messages.getMessage("ScanDirectorySelectionToolbar.prompt.scan.directory");
	/**
	 * getPathText falls back to this when the path field is blank, so the chooser and a Start
	 * click then use the process's working directory.
	 */
	private static final String currentDirectory = ".";
	protected static final Logger log = Logger.getLogger(ScanDirectorySelectionToolbar.class);
	
	/**
	 * getEvaluationPath appends this to the data directory property to build the folder that
	 * evaluation mode scans.
	 */
	private static final String evaluationDirName = "evaluation";
	
	private static final String startButtonText   = messages.getMessage("ScanDirectorySelectionToolbar.button.text.start");
	private static final String pauseButtonText   = messages.getMessage("ScanDirectorySelectionToolbar.button.text.pause");
	private static final String stopButtonText    = messages.getMessage("ScanDirectorySelectionToolbar.button.text.stop");
	private static final String fullSearchText    = messages.getMessage("ScanDirectorySelectionToolbar.button.text.search.full");
	private static final String fullSearchTooltip = messages.getMessage("ScanDirectorySelectionToolbar.tooltip.text.search.full");
	private static final String mediumSearchText    = messages.getMessage("ScanDirectorySelectionToolbar.button.text.search.medium");
	private static final String mediumSearchTooltip = messages.getMessage("ScanDirectorySelectionToolbar.tooltip.text.search.medium");
	private static final String browserSearchText    = messages.getMessage("ScanDirectorySelectionToolbar.button.text.search.browser");
	private static final String browserSearchTooltip = messages.getMessage("ScanDirectorySelectionToolbar.tooltip.text.search.browser");
	private static final String quickSearchSeparator = messages.getMessage("ScanDirectorySelectionToolbar.separator.text.search.quick");
	private static final String customSearchSeparator = messages.getMessage("ScanDirectorySelectionToolbar.separator.text.search.custom");
	private static final String searchStatusLabel = messages.getMessage("ScanDirectorySelectionToolbar.label.text.search.status");
	private static final String evalSearchLabel  = messages.getMessage("ScanDirectorySelectionToolbar.label.text.search.eval");
	private static final String browserSearchLabel = messages.getMessage("ScanDirectorySelectionToolbar.label.text.search.browser");
	private static final String homeSearchLabel  = messages.getMessage("ScanDirectorySelectionToolbar.label.text.search.home");
	private static final String fullSearchLabel  = messages.getMessage("ScanDirectorySelectionToolbar.label.text.search.full");
	private static final String resumeButtonText  = messages.getMessage("ScanDirectorySelectionToolbar.button.text.resume");
	private static final String closeBrowserTitle  = messages.getMessage("ScanDirectorySelectionToolbar.message.closeBrowser.title");
	private static final String closeBrowserText  = messages.getMessage("ScanDirectorySelectionToolbar.message.closeBrowser.text");
	protected static final String evaluationBrowserText  = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.browser.text");
	protected static final String evaluationBrowserTitle  = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.browser.title");
	protected static final String homeDirectoryTitle   = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.homeDirectory.title");
	protected static final String homeDirectoryText    = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.homeDirectory.text");
	protected static final String allDrivesTitle       = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.allDrives.title");
	protected static final String allDrivesText        = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.allDrives.text");
	protected static final String evaluationDirectoryText     = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.directory.text");
	protected static final String evaluationDirectoryTitle    = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.directory.title");
	private static final String evaluationScanText     = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.scan.text");
	private static final String evaluationScanTitle    = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.scan.title");
	private static final String searchModeTitle        = messages.getMessage("ScanDirectorySelectionToolbar.message.searchMode.title");
	private static final String cpSearchModeText       = messages.getMessage("ScanDirectorySelectionToolbar.message.searchMode.cp.text");
	private static final String sexualSearchModeText   = messages.getMessage("ScanDirectorySelectionToolbar.message.searchMode.sexual.text");
	private static final String searchModeText   = messages.getMessage("ScanDirectorySelectionToolbar.message.searchMode.text");
	
	
	private final Icon folderIcon = IconUtils.loadIcon("images/folderselect/folder.gif");
	
	private JButton folderButton;
	private JTextField pathField;
	
	private JButton startButton;
	private JButton stopButton;
	
	/**
	 * Set by showScanningState and cleared by resetUi; StopScanListener and sendStopRequest act
	 * only while it is true.
	 */
	private boolean scanActive;
	/**
	 * Tells PauseResumeListener what the next click does: true means the next click resumes.
	 */
	private boolean paused;
	
	/**
	 * Written by the ScanSubscriptionStartedEvent subscriber; it is 0 until the first such event
	 * arrives and afterwards holds the last id received.
	 */
	private int scanId;
	
	/**
	 * Read only by the log lines; startScan and startRootsScan set it.
	 */
	private String currentPath = null;
	
	private EnterKeyListener keyListener;
	private StopScanListener stopListener;
	private BrowseListener browseListener;
	
	private ActionListener evaluationModeListener;
	private ActionListener evaluationInfoListener;
	
	private JButton fullSearchButton;
	private JButton homeSearchButton;
	private JButton browserSearchButton;
	
	/**
	 * Both panels are built once and reused; showScanningState and resetUi swap them in the CENTER
	 * slot.
	 */
	private JPanel searchPanel = null;
	private JPanel pauseBar = null;
	
	private JButton pauseResumeButton;
	private JLabel statusLabel;
	/**
	 * Built on first use by getEvaluationPath and then kept.
	 */
	private String evaluationPath;
	/**
	 * Set once by createSearchOptions inside createSearchPanel; getSearchOptions returns null
	 * before that, so the getters that register components with it must run afterwards.
	 */
	private ToggleSwitch searchOptions;
	private JCheckBox cpCheckBox;
	private JCheckBox sexualCheckBox;
	private JLabel searchModeLabel;
	private JPanel searchOptionsPanel;

	
	
	/**
	 * The panels are built before the subscription, so scanId is fed only by events published
	 * after construction.
	 */
	public ScanDirectorySelectionToolbar() {
		initLayout();
		
		EventBus.getInstance().subscribe("ScanSubscriptionStartedEvent", new EventListener() {
			@Override
			public void processEvent(AppEvent evt) {
				// The detour through Object keeps the instanceof test and the cast compiling
				// whatever the declared relation between AppEvent and ScanSubscriptionStarted.
				if ((Object) evt instanceof ScanSubscriptionStarted) {
					ScanSubscriptionStarted event = (ScanSubscriptionStarted) (Object) evt;
					// Events published under this name whose object is not a
					// ScanSubscriptionStarted leave scanId unchanged.
					scanId = event.getScanId();
				}
			}
		});
	}
	
	/**
	 * Both panels are created here, but only the search panel is added; the pause bar waits until
	 * a scan starts.
	 */
	private void initLayout() {
		searchPanel = createSearchPanel();
		pauseBar = createPauseBar();
		
		setLayout(new BorderLayout());
		add(searchPanel, BorderLayout.CENTER);
	}
	
	private JPanel createPauseBar() {
		// The status label sits in row 2 and the button strip in row 4; both span columns 2 to 4,
		// between the 4dlu margins.
		FormLayout layout = new FormLayout("4dlu, pref:grow, 2dlu, pref, 4dlu",
										   "4dlu, pref, 4dlu, pref, 4dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		builder.add(getStatusLabel(), cc.rcw(2, 2, 3));
		
		JPanel stopButtonPanel = new JPanel(new FlowLayout());
		stopButtonPanel.add(getPauseResumeButton());
		stopButtonPanel.add(getStopButton());
		builder.add(stopButtonPanel, cc.rcw(4, 2, 3));
		
		return builder.getPanel();
	}
	
	/**
	 * Created lazily, once, so its listener is attached only one time even though createPauseBar
	 * and the state methods all come through here.
	 */
	private JButton getPauseResumeButton() {
		if (pauseResumeButton == null) {
			pauseResumeButton = new JButton(pauseButtonText);
			pauseResumeButton.addActionListener(new PauseResumeListener());
		}
		return pauseResumeButton;
	}
	
	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel();
		}
		return statusLabel;
	}
	
	private JPanel createSearchPanel() {
		// Column 2 holds the folder button, column 4 the growing path field and column 6 the Start
		// button; separators span columns 2 to 6, and the quick-search strip spans columns 2 to 7.
		FormLayout layout = new FormLayout("9dlu, pref, 2dlu, pref:grow, 2dlu, pref, 4dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		
		JPanel searchModePanel = new JPanel(new FlowLayout());
		searchModePanel.add(getBrowserSearchButton());
		searchModePanel.add(getHomeSearchButton());
		searchModePanel.add(getFullSearchButton());
		
		// Rows are added as needed: appendRow adds a row spec and nextRow moves the cursor onto
		// it, so getRow() names the row just added before each placement.
		builder.appendRow("4dlu");
		builder.nextRow();
		builder.appendRow("pref");
		builder.addSeparator(quickSearchSeparator, cc.rcw(builder.getRow(), 2, 5));
		builder.appendRow("2dlu");
		builder.appendRow("pref");
		builder.nextRow(2);
		builder.add(searchModePanel, cc.rcw(builder.getRow(), 2, 6));
		
		builder.appendRow("pref");
		builder.nextRow();
		builder.addSeparator(customSearchSeparator, cc.rcw(builder.getRow(), 2, 5));
		builder.appendRow("pref");
		builder.nextRow();
		int row = builder.getRow();
		builder.add(getFolderButton(), cc.rc(row, 2));
		builder.add(getPathField(), cc.rc(row, 4));
		builder.add(getStartButton(), cc.rc(row, 6));

		builder.appendRow("2dlu");
		builder.appendRow("pref");
		builder.nextRow(2);
		builder.appendRow("p");
		JComponent searchMode = builder.addSeparator(searchModeTitle, cc.rcw(builder.getRow(), 2, 5));
		// The toggle switch gets the search-mode separator as its title and shares that row across
		// all seven columns; it must exist before getSearchModeLabel and getSearchOptionsPanel
		// run, because their getters add their components to it.
		builder.add(createSearchOptions(searchMode, true), cc.rcw(builder.getRow(), 1, 7));
		builder.nextRow();
		builder.appendRow("p");
		builder.add(getSearchModeLabel(), cc.rcw(builder.getRow(), 2, 5));
		builder.appendRow("p");
		builder.nextRow();
		builder.add(getSearchOptionsPanel(), cc.rcw(builder.getRow(), 2, 5));

		// Runs only after the mode label and both check boxes have been added to the switch.
		getSearchOptions().bindEvaluationListeners();
		
		return builder.getPanel();
	}

	private JPanel getSearchOptionsPanel() {
		if (searchOptionsPanel == null) {
			searchOptionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			searchOptionsPanel.add(getSexualCheckBox());
			searchOptionsPanel.add(getCpCheckBox());
		}
		return searchOptionsPanel;
	}

	private JLabel getSearchModeLabel() {
		if (searchModeLabel == null) {
			searchModeLabel = new JLabel(searchModeText);
			getSearchOptions().add(searchModeLabel);
		}
		return searchModeLabel;
	}

	private JCheckBox getCpCheckBox() {
		if (cpCheckBox == null) {
			cpCheckBox = new JCheckBox(cpSearchModeText);
			getSearchOptions().add(cpCheckBox);
		}
		return cpCheckBox;
	}

	private JCheckBox getSexualCheckBox() {
		if (sexualCheckBox == null) {
			sexualCheckBox = new JCheckBox(sexualSearchModeText);
			getSearchOptions().add(sexualCheckBox);
		}
		return sexualCheckBox;
	}

	private ToggleSwitch getSearchOptions() {
		return searchOptions;
	}

	/**
	 * Only the first call's arguments take effect; later calls return the switch already built.
	 */
	private ToggleSwitch createSearchOptions(JComponent titleLabel, boolean SearchModeOn) {
		if (searchOptions == null) {
			searchOptions = new ToggleSwitch(titleLabel, SearchModeOn);
		}
		return searchOptions;
	}

	/**
	 * The roots are listed when the button is clicked, not when it is built, and the scan runs
	 * only after ConfirmListener gets OK.
	 */
	private JButton getFullSearchButton() {
		if (fullSearchButton == null) {
			fullSearchButton = new JButton(fullSearchText);
			fullSearchButton.setToolTipText(fullSearchTooltip);
			RootsScanListener rootsListener = createRootsListener(new RootsSupplier() {
				public List<String> getRoots() {
					return listRootDirectories();
				}
			}, fullSearchLabel);
			fullSearchButton.addActionListener(new ConfirmListener(rootsListener));
		}
		return fullSearchButton;
	}
	
	/**
	 * Converts each filesystem root to its absolute path, for example roots C:\ and D:\ give
	 * ["C:\", "D:\"]; when File.listRoots returns an empty array the result is null, not an empty
	 * list.
	 */
	protected List<String> listRootDirectories() {
		File[] roots = File.listRoots();
		ArrayList<String> rootNames = null;
		if (roots.length != 0) {
			rootNames = new ArrayList<String>();
			for (File root: roots) {
				rootNames.add(root.getAbsolutePath());
			}
		}
		return rootNames;
	}
	
	private String getHomeDirectory() {
		return System.getProperty("user.home");
	}

	
	/**
	 * user.home is read on each click through the supplier, and the scan only starts after
	 * confirmation.
	 */
	private JButton getHomeSearchButton() {
		if (homeSearchButton == null) {
			homeSearchButton = new JButton(mediumSearchText);
			homeSearchButton.setToolTipText(mediumSearchTooltip);
			PathScanListener pathListener = createStartListener(new PathSupplier() {
				public String getPath() {
					return getHomeDirectory();
				}
			}, homeSearchLabel);
			homeSearchButton.addActionListener(new ConfirmListener(pathListener));
		}
		return homeSearchButton;
	}
	
	/**
	 * This button starts scans through a mouse listener rather than an action listener. Its
	 * supplier returns an empty string, and startLabeledScan goes ahead with it because it is not
	 * null.
	 */
	private JButton getBrowserSearchButton() {
		if (browserSearchButton == null) {
			browserSearchButton = new JButton(browserSearchText);
			browserSearchButton.setToolTipText(browserSearchTooltip);
			PathScanListener pathListener = createStartListener(new PathSupplier() {
				public String getPath() {
					return "";
				}
			}, browserSearchLabel);
			final ConfirmListener confirmListener = new ConfirmListener(pathListener);
			browserSearchButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent mevent) {
					// A Ctrl-click is only logged; a plain click goes through the confirmation
					if( (mevent.getModifiersEx() & 128) == 128) {
						System.out.println("Ctrl key down -- mouseClicked");
					} else {
						// Repackages the click as an ActionEvent carrying the button's action
						// command, so ConfirmListener and its delegate get the same kind of event
						// the other buttons send.
						confirmListener.actionPerformed(new ActionEvent(mevent.getSource(),
										mevent.getID(),
										browserSearchButton.getActionCommand()));
					}
				}
			});
		}
		return browserSearchButton;
	}

	/**
	 * A 20 by 20 icon button that opens the directory chooser; in evaluation mode its browse
	 * listener is swapped for an information dialog.
	 */
	private JButton getFolderButton() {
		if (folderButton == null) {
			folderButton = (JButton) IconUtils.createButton(20, 20, folderIcon, false);
			folderButton.setToolTipText(scanDirectoryPrompt);
			folderButton.addActionListener(getBrowseListener());
		}
		return folderButton;
	}
	
	private BrowseListener getBrowseListener() {
		if (browseListener == null) {
			browseListener = new BrowseListener();
		}
		return browseListener;
	}
	
	private class BrowseListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			openBrowseDialog();
		}
	}
	
	/**
	 * Example: an empty field gives "."; the text is not trimmed, so a field of spaces is returned
	 * as it is.
	 */
	protected String getPathText() {
		String path = getPathField().getText();
		if (path == null || path.length() == 0) {
			path = currentDirectory;
		}
		return path;
	}
	
	/**
	 * The chooser opens at the typed path, or at "." when the field is blank, and accepts only
	 * directories. Approving fills the field with the absolute path and Cancel leaves it
	 * unchanged; neither starts a scan.
	 */
	protected void openBrowseDialog() {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File(getPathText()));
		chooser.setDialogTitle(scanDirectoryPrompt);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			setPathFromFile(chooser.getSelectedFile());
		}
	}
	
	private void setPathFromFile(File selectedFile) {
		getPathField().setText(selectedFile.getAbsolutePath());
	}
	
	/**
	 * Twenty columns wide; the key listener sends Enter to Start, and selecting all on focus means
	 * typing replaces the old path.
	 */
	private JTextField getPathField() {
		if (pathField == null) {
			pathField = new JTextField(20);
			pathField.addKeyListener(getKeyListener());
			pathField.addFocusListener(new FocusListener() {
				@Override
				public void focusGained(FocusEvent arg0) {
					pathField.selectAll();
				}

				@Override
				public void focusLost(FocusEvent arg0) { return; }
			});
		}
		return pathField;
	}

	private KeyListener getKeyListener() {
		if (keyListener == null) {
			keyListener = new EnterKeyListener();
		}
		return keyListener;
	}
	
	/**
	 * Fires on key release and clicks Start programmatically, so Enter goes through the same
	 * confirmation dialog as a mouse click.
	 */
	private class EnterKeyListener extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent evt) {
			if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
				getStartButton().doClick();
			}
		}
	}
	
	/**
	 * The path is read from the field at click time, and the empty label makes the status line
	 * show that path.
	 */
	private JButton getStartButton() {
		if (startButton == null) {
			startButton = new JButton(startButtonText);
			PathScanListener pathListener = createStartListener(createPathSupplier(), "");
			startButton.addActionListener(new ConfirmListener(pathListener));
		}
		return startButton;
	}
	
	private PathSupplier createPathSupplier() {
		return new PathSupplier() {
			public String getPath() {
				return getPathText();
			}
		};
	}
	
	private PathScanListener createStartListener(PathSupplier pathSupplier, String label) {
		return new PathScanListener(pathSupplier, label);
	}
	
	private RootsScanListener createRootsListener(RootsSupplier rootSupplier, String label) {
		return new RootsScanListener(rootSupplier, label);
	}

	private JButton getStopButton() {
		if (stopButton == null) {
			stopButton = new JButton(stopButtonText);
			stopButton.addActionListener(getStopListener());
		}
		return stopButton;
	}
	
	private StopScanListener getStopListener() {
		if (stopListener == null) {
			stopListener = new StopScanListener();
		}
		return stopListener;
	}
	
	/**
	 * Clicks when no scan is active are ignored.
	 */
	private class StopScanListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			if (scanActive) {
				stopScan();
			}
		}
	}

	/**
	 * Re-enables Stop and changes the button to its resume text; scanActive stays true, so Stop
	 * still works while paused.
	 */
	protected void pauseScan() {
		paused = true;
		sendPauseRequest();
		getStopButton().setEnabled(true);
		getPauseResumeButton().setText(resumeButtonText);
	}
	
	protected void resumeScan() {
		paused = false;
		sendResumeRequest();
		getStopButton().setEnabled(true);
		getPauseResumeButton().setText(pauseButtonText);
	}
	
	/**
	 * Order matters: sendStopRequest checks scanActive, which resetUi clears, so calling them the
	 * other way round would send no stop message.
	 */
	protected void stopScan() {
		sendStopRequest();
		resetUi();
	}
	
	/**
	 * revalidate and repaint are needed because the child list changes after the toolbar is
	 * already on screen; removing a pause bar that is not showing does nothing.
	 */
	private void resetUi() {
		scanActive = false;
		paused = false;
		remove(pauseBar);
		add(searchPanel, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
	
	/**
	 * A null directory does nothing. Otherwise the status shows the label, or the directory when
	 * the label is empty; for example, Start with "docs" in the field shows searchStatusLabel
	 * followed by "docs".
	 */
	protected void startLabeledScan(String directory, String label) {
		if (directory != null) {
			showScanningState(label.length() > 0 ? label : directory);
			startScan(directory);
		}
	}

	/**
	 * The button text is reset to the pause text because the previous scan may have ended while
	 * paused.
	 */
	private void showScanningState(String label) {
		scanActive = true;
		paused = false;
		remove(searchPanel);
		add(pauseBar, BorderLayout.CENTER);
		getStatusLabel().setText(searchStatusLabel + label);
		getPauseResumeButton().setText(pauseButtonText);
		revalidate();
		repaint();
	}
	
	/**
	 * The supplier is asked on every click, so the path reflects the field or home directory at
	 * that moment.
	 */
	private class PathScanListener implements ActionListener {
		private PathSupplier pathSupplier;
		private String label;
		
		public PathScanListener(PathSupplier pathSupplier, String label) {
			this.pathSupplier = pathSupplier;
			this.label = label;
		}
		
		public void actionPerformed(ActionEvent evt) {
			startLabeledScan(pathSupplier.getPath(), label);
		}
	}
	
	/**
	 * Unlike PathScanListener there is no null check: the pause bar is shown and the request is
	 * published even when the supplier returns null.
	 */
	private class RootsScanListener implements ActionListener {
		private RootsSupplier rootsSupplier;
		private String label;
		
		public RootsScanListener(RootsSupplier rootsSupplier, String label) {
			this.rootsSupplier = rootsSupplier;
			this.label = label;
		}
		
		public void actionPerformed(ActionEvent evt) {
			showScanningState(label);
			startRootsScan(rootsSupplier.getRoots());
		}
	}
	
	/**
	 * paused decides the branch, and each branch flips paused, so clicks alternate between pause
	 * and resume.
	 */
	private class PauseResumeListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			if (paused) {
				resumeScan();
			} else {
				pauseScan();
			}
		}
	}
	
	/**
	 * Carries the scanId from the latest subscription event together with true, meaning pause;
	 * sendResumeRequest sends false.
	 */
	protected void sendPauseRequest() {
		log.debug("Pause scan request sent for " + currentPath);
		EventBus.getInstance().publish(new ScanPauseRequest(scanId, true));
	}
	
	protected void sendResumeRequest() {
		log.debug("Resume scan request sent for " + currentPath);
		EventBus.getInstance().publish(new ScanPauseRequest(scanId, false));
	}
	
	/**
	 * Publishes only while scanActive, so a stop after the UI has been reset sends nothing.
	 */
	protected void sendStopRequest() {
		if (scanActive) {
			log.info("Stop Scan Request Sent for " + currentPath + " (" + scanId + ")");
			EventBus.getInstance().publish(new StopScanRequest(scanId));
		}
	}
	
	/**
	 * The clear event goes out first and carries the scanId of the previous scan, because the new
	 * id arrives later through the subscription. The roots request is built from the list alone,
	 * and the category check boxes feed only path scans.
	 */
	protected void startRootsScan(List<String> roots) {
		currentPath = "Multiple Directories";
		log.debug("Start Scan Request Sent for " + currentPath);
		EventBus.getInstance().publish(new ClearImageEvent(scanId));
		EventBus.getInstance().publish(new StartRootsScanRequest(roots));
	}
	
	/**
	 * The categories are read from the check boxes at the moment the scan starts.
	 */
	protected void startScan(String directory) {
		currentPath = directory;
		log.debug("Start Scan Request Sent for " + currentPath);
		EventBus.getInstance().publish(new ClearImageEvent(scanId));
		EventBus.getInstance().publish(new StartPathScanRequest(currentPath,getSearchCategories()));
	}
	
	/**
	 * Each ticked box ORs in the bit of its category: both clear gives 0, and both ticked gives
	 * the union of the two bits.
	 */
	private int getSearchCategories() {
		int searchCategories = 0;
		
		if( getSexualCheckBox().isSelected() )
			searchCategories |= Category.getCategoryBitField(Category.EXPLICIT.getId());
		
		if( getCpCheckBox().isSelected() ) 
			searchCategories |= Category.getCategoryBitField(Category.CHILD.getId());
		
		return searchCategories;
	}

	/**
	 * null is ignored; going through File shows the absolute path, so a relative "scans" is
	 * resolved against the working directory.
	 */
	public void setScanDirectory(String directory) {
		if (directory != null) {
			setPathFromFile(new File(directory));
		}
	}
	
	/**
	 * scanActive is cleared before resetUi, so unlike stopScan no stop message is published.
	 */
	public void resetScanState() {
		scanActive = false;
		resetUi();
	}
	
	/**
	 * Loops over the array that getActionListeners returns, so removing listeners from the button
	 * does not disturb the loop; every action listener is dropped before the new one is added.
	 */
	private void replaceActionListener(JButton button, ActionListener newListener) {
		for (ActionListener l : button.getActionListeners()) {
			button.removeActionListener(l);
		}
		button.addActionListener(newListener);
	}
	
	/**
	 * The three quick-search buttons now show information dialogs. The folder button loses its
	 * browse action, Enter no longer clicks Start, and Start loses its confirmation-wrapped scan.
	 * bindEvaluationListeners then adds the replacements.
	 */
	private void clearEvaluationListeners() {
		replaceActionListener(getBrowserSearchButton(),
				      new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					JOptionPane.showMessageDialog(null, evaluationBrowserText,
								      evaluationBrowserTitle, JOptionPane.INFORMATION_MESSAGE);
				}
		});
		
		replaceActionListener(getHomeSearchButton(),
				      new ActionListener() {
			
				public void actionPerformed(ActionEvent evt) {
					JOptionPane.showMessageDialog(null, homeDirectoryText,
							      homeDirectoryTitle, JOptionPane.INFORMATION_MESSAGE);
				}
		});
		
		replaceActionListener(getFullSearchButton(),
				      new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					JOptionPane.showMessageDialog(null, allDrivesText,
								      allDrivesTitle, JOptionPane.INFORMATION_MESSAGE);
				}
		});

		
		getFolderButton().removeActionListener(getBrowseListener());
		getPathField().removeKeyListener(getKeyListener());
		// Start's own listener is a ConfirmListener wrapping a PathScanListener, so the second
		// branch is the one that matches it; the first covers a bare PathScanListener.
		for (ActionListener listener : getStartButton().getActionListeners()) {
			if (listener instanceof PathScanListener) {
				getStartButton().removeActionListener(listener);
			} else if (listener instanceof ConfirmListener) {
				getStartButton().removeActionListener(listener);
			}
		}
	}
	
	/**
	 * The path field shows the prompt and is disabled, so getPathText plays no part in this mode;
	 * Start runs runEvaluationMode instead.
	 */
	private void bindEvaluationListeners() {
		getFolderButton().addActionListener(getEvaluationInfoListener());
		getStartButton().addActionListener(getEvaluationModeListener());
		
		getPathField().setText(evaluationModePrompt);
		getPathField().setEditable(false);
		getPathField().setEnabled(false);
	}
	

	
	/**
	 * Kept as one instance so repeated binds reuse the same listener object.
	 */
	private ActionListener getEvaluationModeListener() {
		if (evaluationModeListener == null) {
			evaluationModeListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) { runEvaluationMode(); }
			};
		}
		return evaluationModeListener;
	}
	
	private ActionListener getEvaluationInfoListener() {
		if (evaluationInfoListener == null) {
			evaluationInfoListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					JOptionPane.showMessageDialog(ScanDirectorySelectionToolbar.this,
								      evaluationDirectoryText, evaluationDirectoryTitle,
								      JOptionPane.INFORMATION_MESSAGE);
				}
			};
		}
		return evaluationInfoListener;
	}
	
	/**
	 * The dialog is modal, so the scan starts only after the user dismisses it; this path has no
	 * OK/Cancel confirmation.
	 */
	protected void runEvaluationMode() {
		JOptionPane.showMessageDialog(this, evaluationScanText,
					      evaluationScanTitle, JOptionPane.INFORMATION_MESSAGE);
		startLabeledScan(getEvaluationPath(), evalSearchLabel);
	}
	
	/**
	 * Example: data directory "/opt/tx" with separator "/" gives "/opt/tx/evaluation"; the value
	 * is built once and cached.
	 */
	private String getEvaluationPath() {
		if (evaluationPath == null) {
			evaluationPath = System.getProperty("tortelix.data.directory")
			+ System.getProperty("file.separator")
			+ evaluationDirName;
		}
		return evaluationPath;
	}
	
	/**
	 * Passing false leaves the current listeners as they are; nothing here restores the normal
	 * ones.
	 */
	public void setEvaluationMode(boolean evaluationModeOn) {
		if (evaluationModeOn) {
			clearEvaluationListeners();
			bindEvaluationListeners();
		}
	}

	/**
	 * Static, so it holds no toolbar state; it forwards a click to its delegate only after the
	 * user confirms.
	 */
	private static class ConfirmListener implements ActionListener {
		protected ActionListener delegate;
		
		public ConfirmListener(ActionListener delegate) {
			super();
			this.delegate = delegate;
		}
		
		public void actionPerformed(ActionEvent evt) {
			// Cancel, or closing the dialog window, returns something other than OK_OPTION, so the
			// click is dropped.
			if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(null,
										    closeBrowserText, closeBrowserTitle,
										    JOptionPane.OK_CANCEL_OPTION)) {
				delegate.actionPerformed(evt);
			}
		}
	}

	/**
	 * The suppliers delay reading the path or roots until a click, not when the listener is built.
	 */
	private interface PathSupplier {
		String getPath();
	}

	private interface RootsSupplier {
		List<String> getRoots();
	}
}
