/*
 * Builds a Swing panel that lets the user start, pause, resume and stop scans, and publishes each
 * request as an event on the shared EventBus instead of running the scan itself. The constructor
 * builds two panels: a main panel with scan buttons, a path field and category checkboxes, and a
 * progress panel with a status label and pause/stop buttons. Only one panel is attached at a time.
 * showProgressPanel and showMainPanel swap them and reset the scanActive and paused flags. The
 * scan id arrives from the bus and is stamped on every pause, stop and clear event sent
 * afterwards. Every button that starts a scan first asks the user to confirm through
 * ConfirmedAction.
 */
package com.tortelix.viewer.dockingwindows;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.events.LoginEvent;
import com.tortelix.events.ScanPauseRequest;
import com.tortelix.events.scan.MultipleScanEvent;
import com.tortelix.events.scan.ProgressEvent;
import com.tortelix.events.scan.ScanFailedEvent;
import com.tortelix.events.scan.ScanModeChangedEvent;
import com.tortelix.common.FeatureFlags;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.common.ButtonBar;
import com.tortelix.common.ResourceLoader;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventListener;
import com.tortelix.eventbus.EventBus;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.events.ClearImageEvent;
import com.tortelix.viewer.status.ToggleListener;

import java.awt.BorderLayout;
import java.awt.Color;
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

/**
 * Implements ToggleListener so a pressed toggle elsewhere can hide the search-mode controls.
 * Building happens in the constructor, so lazily created widgets already exist once construction
 * ends.
 */
public class ScanDirectorySelectionToolbar extends JPanel implements ToggleListener {
    /**
     * Declared before the other static strings because their initializers read it, and Java runs
     * static initializers in textual order.
     */
    protected static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer",true);
    private static final String directoryPrompt = messages.getMessage("ScanDirectorySelectionToolbar.prompt.scan.directory");
    private static final String CURRENT_DIR = ".";
    protected static final Logger LOG = Logger.getLogger(ScanDirectorySelectionToolbar.class);
    protected static final String startButtonText = messages.getMessage("ScanDirectorySelectionToolbar.button.text.start");
    private static final String pauseButtonText = messages.getMessage("ScanDirectorySelectionToolbar.button.text.pause");
    private static final String stopButtonText = messages.getMessage("ScanDirectorySelectionToolbar.button.text.stop");
    private static final String searchFullText = messages.getMessage("ScanDirectorySelectionToolbar.button.text.search.full");
    private static final String searchFullTooltip = messages.getMessage("ScanDirectorySelectionToolbar.tooltip.text.search.full");
    private static final String deletedFilesButtonText = messages.getMessage("ScanDirectorySelectionToolbar.button.text.search.deletedFiles");
    private static final String deletedFilesTooltip = messages.getMessage("ScanDirectorySelectionToolbar.tooltip.text.search.deletedFiles");
    private static final String browserButtonText = messages.getMessage("ScanDirectorySelectionToolbar.button.text.search.browser");
    private static final String browserTooltip = messages.getMessage("ScanDirectorySelectionToolbar.tooltip.text.search.browser");
    private static final String quickSearchSeparator = messages.getMessage("ScanDirectorySelectionToolbar.separator.text.search.quick");
    protected String customSeparatorText; //this will be the separator between full/delete/browser buttons and the folder view searches
    private static final String statusLabelText = messages.getMessage("ScanDirectorySelectionToolbar.label.text.search.status");
    private static final String browserLabelText = messages.getMessage("ScanDirectorySelectionToolbar.label.text.search.browser");
    private static final String fullLabelText = messages.getMessage("ScanDirectorySelectionToolbar.label.text.search.full");
    private static final String resumeButtonText = messages.getMessage("ScanDirectorySelectionToolbar.button.text.resume");
    private static final String closeBrowserTitle = messages.getMessage("ScanDirectorySelectionToolbar.message.closeBrowser.title");
    private static final String closeBrowserText = messages.getMessage("ScanDirectorySelectionToolbar.message.closeBrowser.text");
    protected static final String evaluationBrowserText = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.browser.text");
    protected static final String evaluationBrowserTitle = messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.browser.title");
    protected static final String evaluationHomeTitle =  messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.homeDirectory.title");
    protected static final String evaluationHomeText =  messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.homeDirectory.text");
    protected static final String evaluationAllDrivesTitle =  messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.allDrives.title");
    protected static final String evaluationAllDrivesText =  messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.allDrives.text");
    protected static final String evaluationDirectoryText  =  messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.directory.text");
    protected static final String evaluationDirectoryTitle  =  messages.getMessage("ScanDirectorySelectionToolbar.message.evaluation.directory.title");
    private static final String searchModeTitle = messages.getMessage("ScanDirectorySelectionToolbar.message.searchMode.title");
    private static final String searchModeCpText = messages.getMessage("ScanDirectorySelectionToolbar.message.searchMode.cp.text");
    private static final String searchModeXxxText = messages.getMessage("ScanDirectorySelectionToolbar.message.searchMode.xxx.text");
    private static final String searchModeSexualText = messages.getMessage("ScanDirectorySelectionToolbar.message.searchMode.sexual.text");
    private static final String searchModeText = messages.getMessage("ScanDirectorySelectionToolbar.message.searchMode.text");

    protected Color backgroundColor;
    /**
     * Loaded once per instance and used only as the face of the directory-browse button.
     */
    private final Icon folderIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/folderselect/folder.gif");

    private JButton browseButton;
    private JTextField pathField;
    protected JButton searchButton;
    private JButton stopButton;
    /**
     * True from showProgressPanel until showMainPanel; it gates both StopAction and
     * sendStopRequest, so a stop click after a scan ended publishes nothing.
     */
    private boolean scanActive;
    /**
     * Decides whether the pause button pauses or resumes; it is cleared whenever either panel is
     * shown so a new scan always starts unpaused.
     */
    private boolean paused;
    /**
     * Stays 0 until a ScanModeChangedEvent arrives; every pause, resume, stop and clear event
     * carries whatever value was last stored.
     */
    private int scanId;
    /**
     * Used only in log messages; the start methods overwrite it with the path or a fixed label.
     */
    private String scanTarget = null;

    private EnterKeyListener enterKeyListener;
    private StopAction stopAction;
    private BrowseAction browseAction;
    private JButton fullSearchButton;
    private JButton deletedSearchButton;
    private JButton browserButton;
    private JPanel mainPanel = null;
    protected JPanel progressPanel = null;
    private JButton pauseButton;
    private JLabel statusLabel;
    private ButtonBar componentGroup;
    private JCheckBox childCheckBox;
    private JCheckBox explicitCheckBox;
    private JLabel searchModeLabel;
    private JPanel searchModePanel;
    private JCheckBox indecentCheckBox;

    /**
     * Layout is built before subscribing, so a login event arriving later can safely reach
     * childCheckBox, which the layout created.
     */
    public ScanDirectorySelectionToolbar() {
        initLayout();
        EventListener listener = new EventListener() {
            public void processEvent(AppEvent event) {
                // One listener serves both topics and tells them apart by event type; an event of
                // any other type on either topic is ignored.
                if (event instanceof ScanModeChangedEvent) {
                    // this will grab the scanner id
                    scanId = ((ScanModeChangedEvent) event).getScanId();
                } else if (event instanceof LoginEvent) {
                    // the child search option is only shown to premium users
                    if (!Controller.getOfflineSettings().isPremiumUser()) {
                        childCheckBox.setVisible(false);
                    }
                }
            }
        };
        // Subscription is by topic name, and the listener then checks the event's class, so the
        // topic strings and the event types must stay in agreement.
        EventBus.getInstance().subscribe("ScanSubscriptionStartedEvent", listener);
        EventBus.getInstance().subscribe("LoginSuccessfulEvent", listener);        
    }

    /**
     * Both panels are built here but only mainPanel is attached; progressPanel is kept detached
     * until showProgressPanel swaps it in. Because the constructor calls this method, a subclass
     * override runs before the subclass's own field initializers.
     */
    protected void initLayout() {
        mainPanel = getMainPanelBuilt();
        progressPanel = createProgressPanel();
        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
        progressPanel.setVisible(false);
        mainPanel.setVisible(true);
        progressPanel.setBackground(this.getBackgroundColor());
        mainPanel.setBackground(getBackgroundColor());
    }

    private JPanel createProgressPanel() {
        // Five columns with padding on both sides; the status label and the button row each span
        // columns 2 to 4, on rows 2 and 4.
        FormLayout layout = new FormLayout("4dlu, pref:grow, 2dlu, pref, 4dlu", "4dlu, pref, 4dlu, pref, 4dlu");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints constraints = new CellConstraints();
        builder.add(getStatusLabel(), constraints.rcw(2,2,3));
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(getPauseButton());
        panel.add(getStopButton());
        panel.setOpaque(false);
        builder.add(panel, constraints.rcw(4,2,3));
        return builder.getPanel();
    }

    private JButton getPauseButton() {
        if (pauseButton == null) {
            pauseButton = new JButton(pauseButtonText);
            pauseButton.addActionListener(new StartPauseAction());
        }
        return pauseButton;
    }

    private JLabel getStatusLabel() {
        if (statusLabel == null) {
            statusLabel = new JLabel();
        }
        return statusLabel;
    }

    /**
     * Rows are added one at a time: each appendRow grows the form, and nextRow moves the builder
     * cursor so the next add lands in the row just appended. The columns are the browse button
     * (2), a growing path field (4) and the start button (6). Spans of width 5 cover columns 2 to
     * 6.
     */
    protected JPanel getMainPanelBuilt() {
        FormLayout layout = new FormLayout("9dlu, pref, 2dlu, pref:grow, 2dlu, pref, 4dlu");
        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints constraints = new CellConstraints();

        JPanel panel = new JPanel(new FlowLayout());
        panel.add(getBrowserButton());
        // The deleted-files button exists only when the feature flag is on; otherwise
        // getDeletedSearchButton is never called and its field stays null.
        if (FeatureFlags.isDeletedFilesSearchEnabled()) {
            panel.add(getDeletedSearchButton());
        }
        panel.add(getFullSearchButton());
        panel.setOpaque(false);

        builder.appendRow("4dlu");
        builder. nextRow();
        builder.appendRow("pref");
        builder.addSeparator(quickSearchSeparator, constraints.rcw(builder.getRow(), 2, 5));
        builder.appendRow("2dlu");
        builder.appendRow("pref");
        builder.nextRow(2);
        builder.add(panel, constraints.rcw(builder.getRow(), 2, 6));

        builder.appendRow("pref");
        builder.nextRow();
        builder.addSeparator(getCustomSeparatorText(), constraints.rcw(builder.getRow(), 2, 5));
        builder.appendRow("pref");
        builder.nextRow();
        int row = builder.getRow();
        builder.add(getBrowseButton(), constraints.rc(row, 2));
        builder.add(getPathField(), constraints.rc(row, 4));
        builder.add(getSearchButton(), constraints.rc(row, 6));

        builder.appendRow("2dlu");
        builder.appendRow("pref");
        builder.nextRow(2);
        builder.appendRow("p");
        // The ButtonBar must be created here, before getSearchModeLabel and the checkbox getters
        // run, because they register themselves through getComponentGroup(), which returns the
        // field without creating it. The ButtonBar receives the search-mode separator and is
        // placed across all seven columns.
        builder.add(createComponentGroup(builder.addSeparator(searchModeTitle, constraints.rcw(builder.getRow(), 2, 5)), true), constraints.rcw(builder.getRow(), 1, 7));
        builder.nextRow();
        builder.appendRow("p");
        builder.add(getSearchModeLabel(), constraints.rcw(builder.getRow(), 2, 5));
        builder.appendRow("p");
        builder. nextRow();
        builder.add(getSearchModePanel(), constraints.rcw(builder.getRow(), 2, 5));
        // Called once the label and all three checkboxes have been added to the group.
        getComponentGroup().refresh();
        return builder.getPanel();
    }

    /**
     * The panel's getters also create and register the checkboxes, so the order of these three
     * calls sets both the on-screen order and the order of registration.
     */
    private JPanel getSearchModePanel() {
        if (searchModePanel == null) {
            searchModePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            searchModePanel.add(getExplicitCheckBox());
            searchModePanel.add(getIndecentCheckBox());
            searchModePanel.add(getChildCheckBox());
            searchModePanel.setOpaque(false);
        }
        return searchModePanel;
    }

    private JLabel getSearchModeLabel() {
        if (searchModeLabel == null) {
            searchModeLabel = new JLabel(searchModeText);
            getComponentGroup().addComponent(searchModeLabel);
        }
        return searchModeLabel;
    }

    /**
     * This box is hidden again by the login handler for non-premium users; hiding it leaves its
     * selected state unchanged, and getCategoryBits still reads that state.
     */
    private JCheckBox getChildCheckBox() {
        if (childCheckBox == null) {
            childCheckBox = new JCheckBox(searchModeCpText);
            getComponentGroup().addComponent(childCheckBox);
            childCheckBox.setOpaque(false);
        }
        return childCheckBox;
    }

    private JCheckBox getIndecentCheckBox() {
        if (indecentCheckBox == null) {
            indecentCheckBox = new JCheckBox(searchModeXxxText);
            getComponentGroup().addComponent(indecentCheckBox);
            indecentCheckBox.setOpaque(false);
        }
        return indecentCheckBox;
    }

    private JCheckBox getExplicitCheckBox() {
        if (explicitCheckBox == null) {
            explicitCheckBox = new JCheckBox(searchModeSexualText);
            getComponentGroup().addComponent(explicitCheckBox);
            explicitCheckBox.setOpaque(false);
        }
        return explicitCheckBox;
    }

    /**
     * Returns null until createComponentGroup has run; callers depend on getMainPanelBuilt having
     * created the group first.
     */
    private ButtonBar getComponentGroup() {
        return componentGroup;
    }

    /**
     * Only the first call builds the group; later calls return it and ignore their arguments.
     */
    private ButtonBar createComponentGroup(JComponent component, boolean leading) {
        if (componentGroup == null) {
            componentGroup = new ButtonBar(component, leading);
        }
        return componentGroup;
    }

    /**
     * Scans every file-system root. It passes false as the recursive flag, which ScanAction
     * forwards as includeDeleted.
     */
    private JButton getFullSearchButton() {
        if (fullSearchButton == null) {
            fullSearchButton = new JButton(searchFullText);
            fullSearchButton.setToolTipText(searchFullTooltip);
            ScanAction scanAction = createScanAction(new DirectoryProvider() {
                public List<String> getDirectories() {
                    return getRootPaths();
                }
            }, fullLabelText, false);
            fullSearchButton.addActionListener(new ConfirmedAction(scanAction));
        }
        return fullSearchButton;
    }

    /**
     * Returns null, not an empty list, when the platform reports no roots, and callers pass that
     * null on unchanged. Each root becomes its absolute path string.
     */
    protected List<String> getRootPaths() {
        File[] files = File.listRoots();
        List<String> directories = null;
        if (files.length != 0) {
            directories = new ArrayList<String>();
            for (File file : files) {
                directories.add(file.getAbsolutePath());
            }
        }
        return directories;
    }

    private JButton getDeletedSearchButton() {
        if (deletedSearchButton == null) {
            deletedSearchButton = new JButton(deletedFilesButtonText);
            deletedSearchButton.setToolTipText(deletedFilesTooltip);
            // Same root list as the full search, but with true passed as the recursive flag, which
            // ScanAction forwards as includeDeleted.
            ScanAction scanAction = createScanAction(new DirectoryProvider() {
                public List<String> getDirectories() {
                    return getRootPaths();
                }
            }, fullLabelText, true);
            deletedSearchButton.addActionListener(new ConfirmedAction(scanAction));
        }
        return deletedSearchButton;
    }

    private JButton getBrowserButton() {
        if (browserButton == null) {
            browserButton = new JButton(browserButtonText);
            browserButton.setToolTipText(browserTooltip);
            // The provider always returns an empty path. startScan accepts it because it is
            // non-null, shows the fixed browser label, and publishes a ProgressEvent for "".
            final ConfirmedAction confirmedAction = new ConfirmedAction(createSearchAction(new StringProvider() {
                public String getText() {
                    return "";
                }
            }, browserLabelText));
            // Handled through a mouse listener, not an action listener, so keyboard activation of
            // the button does nothing. A Ctrl-click only prints to stdout; a plain click runs the
            // confirmed action with a synthesized ActionEvent.
            browserButton.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    if ((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK) {
                        System.out.println("Ctrl key down -- mouseClicked");
                    } else {
                        confirmedAction.actionPerformed(new ActionEvent(event.getSource(), event.getID(), browserButton.getActionCommand()));
                    }
                }
            });
        }
        return browserButton;
    }

    protected JButton getBrowseButton() {
        if (browseButton == null) {
            browseButton = (JButton) ResourceLoader.createIconButton(20, 20, folderIcon, false);
            browseButton.setToolTipText(directoryPrompt);
            browseButton.addActionListener(getBrowseAction());
        }
        return browseButton;
    }

    protected BrowseAction getBrowseAction() {
        if (browseAction == null) {
            browseAction = new BrowseAction();
        }
        return browseAction;
    }

    /**
     * An empty or null field falls back to "."; for example, pressing Start with a blank field
     * scans the working directory.
     */
    protected String getScanPath() {
        String path = getPathField().getText();
        if (path == null || path.length() == 0){
            path = CURRENT_DIR;
        }
        return path;
    }

    /**
     * The chooser opens at the current scan path and accepts directories only. Cancelling leaves
     * the field unchanged; approving writes the chosen folder's absolute path into it.
     */
    protected void openDirectoryChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(getScanPath()));
        chooser.setDialogTitle(directoryPrompt);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);

        if (chooser.showOpenDialog(ScanDirectorySelectionToolbar.this) == JFileChooser.APPROVE_OPTION) {
            setPath(chooser.getSelectedFile());
        }
    }

    private void setPath(File file) {
        getPathField().setText(file.getAbsolutePath());
    }

    protected JTextField getPathField() {
        if (pathField == null) {
            pathField = new JTextField(20);
            pathField.addKeyListener(getEnterKeyListener());
            // Selecting all text on focus lets a typed path replace the old one.
            pathField.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent event){
                    pathField.selectAll();
                }

                public void focusLost(FocusEvent event){
                }
            });
        }
        return pathField;
    }

    private KeyListener getEnterKeyListener() {
        if (enterKeyListener == null) {
            enterKeyListener = new EnterKeyListener();
        }
        return enterKeyListener;
    }

    /**
     * Its SearchAction reads the path field when clicked, not when built, so later edits or
     * chooser selections are picked up.
     */
    protected JButton getSearchButton() {
        if (searchButton == null) {
            searchButton = new JButton(startButtonText);
            searchButton.setOpaque(false);
            SearchAction searchAction = createSearchAction(createPathProvider(), "");
            searchButton.addActionListener(new ConfirmedAction(searchAction));
        }
        return searchButton;
    }

    protected StringProvider createPathProvider() {
        return new StringProvider() {
            public String getText() {
                return getScanPath();
            }
        };
    }

    protected SearchAction createSearchAction(StringProvider textProvider, String label) {
        return new SearchAction(textProvider, label);
    }

    private ScanAction createScanAction(DirectoryProvider directoryProvider, String label, boolean recursive) {
        return new ScanAction(directoryProvider, label, recursive);
    }

    private JButton getStopButton() {
        if (stopButton == null) {
            stopButton = new JButton(stopButtonText);
            stopButton.addActionListener(getStopAction());
        }
        return stopButton;
    }

    private StopAction getStopAction() {
        if (stopAction == null) {
            stopAction = new StopAction();
        }
        return stopAction;
    }


    /**
     * Publishes the pause request before flipping the button to its resume label; the paused flag
     * makes the next click resume.
     */
    protected void pauseScan() {
        paused  = true;
        sendPauseRequest();
        getStopButton().setEnabled(true);
        getPauseButton().setText(resumeButtonText);
    }

    protected void resumeScan() {
        paused  = false;
        sendResumeRequest();
        getStopButton().setEnabled(true);
        getPauseButton().setText(pauseButtonText);
    }

    /**
     * The stop request is published only while a scan is active, but the main panel is shown
     * either way.
     */
    protected void stopScan() {
        sendStopRequest();

        showMainPanel();
    }

    /**
     * After detaching one panel and attaching the other, BorderLayout must be revalidated and
     * repainted, or the old panel stays on screen.
     */
    private void showMainPanel() {
        scanActive = false;
        paused = false;
        progressPanel.setVisible(false);
        mainPanel.setVisible(true);
        this.remove(progressPanel);
        this.add(mainPanel, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }

    /**
     * A null path does nothing. labelNote must be non-null since its length is read; when it is
     * empty the path itself is shown, so startScan("/data", "") gives a status of statusLabelText
     * followed by "/data".
     */
    public void startScan(String path, String labelNote) {

        if (path != null) {
            showProgressPanel(labelNote.length() > 0? labelNote : path);
            startScanDirectory(path);
        }
    }

    /**
     * Resets the pause button to its pause label, so a run that was paused last time does not show
     * "resume" on a new scan.
     */
    private void showProgressPanel(String summary) {
        scanActive = true;
        paused = false;
        mainPanel.setVisible(false);
        progressPanel.setVisible(true);
        this.remove(mainPanel);
        this.add(progressPanel, BorderLayout.CENTER);
        getStatusLabel().setText(statusLabelText + summary);
        getPauseButton().setText(pauseButtonText);
        this.revalidate();
        this.repaint();
    }

    protected void sendPauseRequest() {
        LOG.debug("Pause scan request sent for " + scanTarget);
        EventBus.getInstance().publish(new ScanPauseRequest(scanId, true));
    }

    protected void sendResumeRequest() {
        LOG.debug("Resume scan request sent for " + scanTarget);
        EventBus.getInstance().publish(new ScanPauseRequest(scanId, false));
    }

    /**
     * Stopping is sent as a ScanFailedEvent carrying the current scanId.
     */
    protected void sendStopRequest() {
        // send a stop request;
        if (scanActive) {
            LOG.info("Stop Scan Request Sent for " + scanTarget + " (" + scanId + ")");
            EventBus.getInstance().publish(new ScanFailedEvent(scanId));
        }
    }

    /**
     * Clears images for the current scanId before publishing the multi-directory scan with the
     * checked categories.
     */
    protected void startScanDirectories(List<String> directories, boolean includeDeleted) {
        scanTarget = "Multiple Directories";
        LOG.debug("Start Scan Request Sent for " + scanTarget);
        EventBus.getInstance().publish(new ClearImageEvent(scanId));
        EventBus.getInstance().publish(new MultipleScanEvent(directories, getCategoryBits(), includeDeleted));
    }

    /**
     * Publishes a ProgressEvent for the single path, not a MultipleScanEvent, after clearing
     * images for the current scanId.
     */
    protected void startScanDirectory(String entry) {
        scanTarget = entry;
        LOG.debug("Start Scan Request Sent for " + scanTarget);
        EventBus.getInstance().publish(new ClearImageEvent(scanId));
        ProgressEvent progressEvent = new ProgressEvent(scanTarget, getCategoryBits(), true);
        EventBus.getInstance().publish(progressEvent);
    }

    /**
     * ORs one bit field per checked box, so no box checked yields 0; for example, explicit plus
     * indecent gives the union of those two categories' fields.
     */
    protected int getCategoryBits() {
        int bitfield = 0;
        if (getExplicitCheckBox().isSelected()) {
            bitfield |= Category.getCategoryBitField(Category.EXPLICIT.getId());
        }
        if (getChildCheckBox().isSelected()) {
            bitfield |= Category.getCategoryBitField(Category.CHILD.getId());
        }
        if (getIndecentCheckBox().isSelected()) {
            bitfield |= Category.getCategoryBitField(Category.INDECENT.getId());
        }
        return bitfield;
    }

    public void setScanPath(String path) {
        if (path != null) {
            setPath(new File(path));
        }
    }

    /**
     * showMainPanel also clears scanActive and paused, so this is the same reset the stop button
     * performs, without publishing a stop request.
     */
    public void onScanFinished() {
        scanActive = false;
        showMainPanel();
    }

    /**
     * Only a press hides the search-mode group, label and checkboxes; a release leaves them as
     * they are.
     */
    public void onToggle(boolean pressed) {
        if (pressed) {
            getComponentGroup().setVisible(false);
            getSearchModeLabel().setVisible(false);
            getSearchModePanel().setVisible(false);
        }
    }

    /**
     * Creates the default colour on first use; a value stored in the field beforehand is kept.
     */
    protected Color getBackgroundColor() {
        if (backgroundColor == null) {
            backgroundColor = new Color(175, 190, 215);
        }
        return backgroundColor;
    }

    protected String getCustomSeparatorText() {
        if (customSeparatorText == null) {
            customSeparatorText = messages.getMessage("ScanDirectorySelectionToolbar.separator.text.search.custom");
        }
        return customSeparatorText;
    }

    /**
     * Scans all roots without a confirmation dialog, passing true for includeDeleted.
     */
    public void startFullSearch() {
        showAndStartScan(fullLabelText, getRootPaths(), true);
    }

    /**
     * Switches to the progress panel before publishing the scan request, so the status shows
     * labelText and not the directory list.
     */
    public void showAndStartScan(String labelText, List<String> rootPaths, boolean includeDeleted) {
        showProgressPanel(labelText);
        startScanDirectories(rootPaths, includeDeleted);
    }

    /**
     * An empty label makes startScan show the target path in the status.
     */
    public void startSearchForPath(String target) {
        startScan(target, "");
    }

    /**
     * Uses an empty path with the browser label, the same as the browser button does after its
     * confirmation.
     */
    public void startBrowserSearch() {
        startScan("", browserLabelText);
    }

    private class BrowseAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            openDirectoryChooser();
        }
    }

    private class StopAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            if (scanActive) {
                stopScan();
            }
        }
    }

    /**
     * Enter in the path field clicks the Start button, so the confirmation dialog still appears
     * before a scan begins.
     */
    private class EnterKeyListener extends KeyAdapter {
        public void keyReleased(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                getSearchButton().doClick();
            }
        }
    }

    private class StartPauseAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (paused) {
                resumeScan();
            } else {
                pauseScan();
            }
        }
    }

    protected class SearchAction implements ActionListener {
        private StringProvider textProvider;
        private String  label;

        public SearchAction(StringProvider textProvider, String label) {
            this.textProvider = textProvider;
            this.label = label;
        }

        public void actionPerformed(ActionEvent event) {
            startScan(textProvider.getText(), label);
        }

    }

    /**
     * The recursive flag is handed to showAndStartScan as includeDeleted; the directory list is
     * fetched at click time.
     */
    private class ScanAction implements ActionListener {
        private DirectoryProvider directoryProvider;
        private String label;
        private boolean recursive;

        public ScanAction(DirectoryProvider directoryProvider, String label, boolean recursive) {
            this.directoryProvider = directoryProvider;
            this.label = label;
            this.recursive = recursive;

        }

        public void actionPerformed(ActionEvent event) {
            showAndStartScan(label, directoryProvider.getDirectories(), recursive);
        }

    }

    private interface DirectoryProvider {
        List<String> getDirectories();
    }

    private interface StringProvider {
        String getText();
    }

    /**
     * Compares against YES_OPTION while offering OK/Cancel; JOptionPane gives OK_OPTION and
     * YES_OPTION the same value, so OK runs the delegate. Cancel or closing the dialog does
     * nothing. With a null parent, the dialog is not tied to this panel.
     */
    private static class ConfirmedAction implements ActionListener {
        protected ActionListener    delegate;

        public ConfirmedAction(ActionListener listener) {
            this.delegate = listener;
        }

        public void actionPerformed(ActionEvent event) {
            if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(null, closeBrowserText, closeBrowserTitle, JOptionPane.OK_CANCEL_OPTION)) {
                delegate.actionPerformed(event);
            }
        }
    }
}
