/*
 * Swing panel that runs a web crawler and edits a tree table of crawl seeds, working with the rest
 * of the client mostly through the shared EventBus. The constructor first sets up the status log,
 * a Crawler and the bus subscriptions, then lays out three bars: crawl controls, crawler settings,
 * and the seed table with its filter and buttons. Most widgets are created on first use by getters
 * that also add them to their bar, so each bar must exist before its getters run. A crawl is
 * configured from the settings fields in startCrawl. Seed lookups, next-seed requests and
 * categorizations are posted as events, and processEvent handles the replies by filling or pruning
 * the seed model.
 */
package com.tortelix.viewer.crawler;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.events.LoginEvent;
import com.tortelix.events.scan.CrawlStateEvent;
import com.tortelix.events.scan.ProgressEvent;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventListener;
import com.tortelix.eventbus.EventBus;
import com.tortelix.crawl.CrawlConfig;
import com.tortelix.crawl.Crawler;
import com.tortelix.crawl.events.CrawlStatusEvent;
import com.tortelix.crawl.monitor.CrawlMonitor;
import com.tortelix.common.BrowserLauncher;
import com.tortelix.common.ButtonBar;
import com.tortelix.common.ConfigException;
import com.tortelix.common.MimeTypes;
import com.tortelix.common.RadioGroupBox;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.common.StatusListener;
import com.tortelix.common.StatusLog;
import com.tortelix.common.UrlPartsParser;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.SeedCategorizationRequest;
import com.tortelix.protocol.requests.SeedLookupParameters;
import com.tortelix.protocol.responses.CrawlSeed;
import com.tortelix.protocol.responses.SeedStart;
import com.tortelix.protocol.responses.UserStatus;
import com.tortelix.viewer.crawler.CrawlSeedTableModel.Column;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.events.CategorizeSeedEvent;
import com.tortelix.viewer.events.ClearAllEvent;
import com.tortelix.viewer.events.CrawlSeedRetrievedEvent;
import com.tortelix.viewer.events.CrawlStartedEvent;
import com.tortelix.viewer.events.CrawlerCategorySelectedEvent;
import com.tortelix.viewer.events.GetNextSeedEvent;
import com.tortelix.viewer.events.LookupSeedEvent;
import com.tortelix.viewer.events.MimeTypesRequestEvent;
import com.tortelix.viewer.events.MimeTypesResponseEvent;
import com.tortelix.viewer.events.SeedCategorizedEvent;
import com.toedter.calendar.JDateChooserCellEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreePath;

import org.apache.commons.resources.Messages;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.PatternPredicate;

/**
 * Receives bus events through processEvent; registerEvents makes every subscription, each keyed by
 * an event name.
 */
public class CrawlerPanel extends JPanel implements EventListener {

	

	/**
	 * Message bundle shared by all instances; the labels, button texts, rating names and dialog
	 * texts below are looked up from it once, when the class loads.
	 */
	private static Messages messages = ResourcesSingleton.getResources(
		"com.tortelix.viewer.resources.clientViewer", true);	

	protected String[] imageExtensions = {"jpg", "gif", "jpeg", "png", "bmp"};

	private static final String seedsTitle = messages
			.getMessage("CrawlerPanel.seeds.title");

	private static final String settingsTitle = messages
			.getMessage("CrawlerPanel.settings.title");

	private static final String crawlWidgetTitle = messages
			.getMessage("CrawlerPanel.crawlWidget.title");

	private static final String depthText = messages.getMessage("CrawlerPanel.labels.depth");

	private static final String urlText = messages.getMessage("CrawlerPanel.labels.url");

	private static final String commitChangesText = messages
			.getMessage("CrawlerPanel.button.commitChanges.text");

	private static final String commitSelectedRowsText = messages
			.getMessage("CrawlerPanel.button.commitSelectedRows.text");

	private static final String addSeedText = messages
			.getMessage("CrawlerPanel.button.addSeed.text");

	private static final String lookupSeedText = messages
			.getMessage("CrawlerPanel.button.lookupSeed.text");

	private static final String nextSeedText = messages
			.getMessage("CrawlerPanel.button.nextseed.text");
	
	private static final String doNextText = messages
			.getMessage("CrawlerPanel.labels.doNext");

	private static final String includeSubdomainsText = messages
			.getMessage("CrawlerPanel.labels.includeSubdomains");

	/**
	 * The seven rating texts are the values the keyboard shortcuts write into the category column,
	 * and they are also the choices offered by the category combo editor.
	 */
	private static final String greyRatingText = messages
			.getMessage("CrawlerPanel.rating.grey.text");

	private static final String whiteRatingText = messages
			.getMessage("CrawlerPanel.rating.white.text");

	private static final String blackRatingText = messages
			.getMessage("CrawlerPanel.rating.black.text");

	private static final String invalidRatingText = messages
			.getMessage("CrawlerPanel.rating.invalid.text");

	private static final String indecentRatingText = messages
			.getMessage("CrawlerPanel.rating.indecent.text");

	private static final String deviantRatingText = messages
			.getMessage("CrawlerPanel.rating.deviant.text");

	private static final String gameRatingText = messages
			.getMessage("CrawlerPanel.rating.game.text");

	/**
	 * Requester tag sent with seed lookups; processEvent acts on a CrawlSeedRetrievedEvent only
	 * when its requester is this value or null.
	 */
	private static final String categoryCode = "CRV";

	private JTextField statusField;
	
	private JCheckBox doNextBox;

	private JCheckBox includeSubdomainsBox;

	private RadioGroupBox seedFilterGroup;

	/**
	 * Makes the three seed filter buttons exclusive, so only one can be selected at a time; the
	 * same buttons are also placed in seedFilterGroup for display.
	 */
	private ButtonGroup filterGroup = new ButtonGroup();

	private JRadioButton certifiedsButton;

	private JRadioButton noFilterButton;

	private JRadioButton unqualifiedsButton;

	private ButtonBar tableBar;

	private ButtonBar actionBar;

	private ButtonBar settingsBar;

	private JLabel urlLabel;

	private JTextField seedInputField;

	private JButton goButton;

	private JButton stopButton;

	private JButton browserButton;

	private JButton clearButton;

	private JButton lookupButton;

	private JButton addSeedButton;

	private JButton nextSeedButton;

	private JButton commitButton;

	private JLabel depthLabel;

	private JTextField depthField;

	private JLabel includeSubdomainsLabel;

	private JLabel allowWholeHostLabel;

	private JLabel externalImagesLabel;

	private JLabel ignoreRobotsLabel;

	private JCheckBox allowWholeDomainBox;

	private JCheckBox allowWholeHostBox;

	private JCheckBox externalImagesBox;

	private JCheckBox ignoreRobotsBox;

	private JLabel agentNameLabel;

	private JTextField agentNameField;

	private JLabel usernameVariableLabel;

	private JTextField usernameVariableField;

	private JLabel usernameLabel;

	private JTextField usernameField;

	private JLabel formPageLabel;

	private JTextField formPageField;

	private JLabel passwordVariableLabel;

	private JTextField passwordVariableField;

	private JLabel passwordLabel;

	private JTextField passwordField;

	private JLabel timeoutLabel;

	private JTextField timeoutField;

	private JLabel crawlTrapLabel;

	private JTextField crawlTrapField;

	private JScrollPane treeScroll;

	private JScrollPane statusScroll;

	/**
	 * Current crawler; resetCrawl replaces it with a new instance whenever a crawl ends with
	 * status -99, so no other code should keep a reference to an old one.
	 */
	protected Crawler crawler;

	/**
	 * Set when a seed is double-clicked while the go button is disabled; the next CrawlStatusEvent
	 * with status -99 resets the crawl and, if this is set, clicks go for the queued seed.
	 */
	private boolean goPending;

	/**
	 * Messages logged here reach the status field through the listener added in registerEvents.
	 */
	private StatusLog statusLog = new StatusLog("StatusMsgs");

	private JXTreeTable seedTable;

	private CrawlSeedTableModel seedModel;

	/**
	 * Starts with no permits; each MimeTypesResponseEvent releases one.
	 */
	private Semaphore mimeTypesSignal = new Semaphore(0);

	/**
	 * MIME types from the last response; resetCrawl copies them into each new Crawler, and they
	 * stay null until a response arrives.
	 */
	private MimeTypes mimeTypes;

	
	public CrawlerPanel() {
		super();
		registerEvents();
		buildLayout();
	}

	private void registerEvents() {

		statusLog.init();
		statusLog.addListener(new StatusListener() {
			public void onStatus(Object msg) {
				// Runs for each logged message: it shows the text in the status field, then holds
				// the caller for 100 ms, so a burst of messages is shown one after another. An
				// interrupt during the pause is ignored.
				getStatusField().setText(msg.toString());
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			public void onDone() {
			}
		});

		// This first crawler gets no MIME types until the response event arrives; later crawlers
		// receive the cached ones in resetCrawl.
		crawler = new Crawler();
		new CrawlMonitor();
		
		// Each name subscribes the panel to one kind of event; processEvent then dispatches on the
		// event's class, not on these names.
		EventBus.getInstance().register("CrawlerCategorySelectedEvent", this);
		EventBus.getInstance().register("CrawlerMessageEvent", this);
		EventBus.getInstance().register("CrawlSeedRetrievedEvent", this);
		EventBus.getInstance().register("LoginSuccessfulEvent", this);
		EventBus.getInstance().register("MimeTypesResponseEvent", this);
		EventBus.getInstance().register("SeedCategorizedEvent", this);
		
		
		
	}


	/**
	 * Builds a 14-column form one row at a time. Each section calls nextLine and appendRow before
	 * adding widgets, so builder.getRow() always names the row just appended. Column 2 holds each
	 * bar's control, the right-aligned columns 3 and 9 hold labels, and columns 5, 7, 11 and 13
	 * hold fields and buttons.
	 */
	protected void buildLayout() {
		FormLayout layout = new FormLayout(
				"2dlu, 9dlu, right:pref, 2dlu, pref, 2dlu, pref, 2dlu," +
				" right:pref, 2dlu, pref, 2dlu, pref, 2dlu",
				"");

		// Create a builder with that layout
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();

		// first row
		builder.appendRow("2dlu");

		// next row
		builder.appendRow("pref");
		// Separator
		Component widget = null;
		builder.nextLine();
		// createActionBar must run here, before any getter that adds to actionBar. The separator
		// spans columns 3 to 14, and the bar's own control goes in the narrow column 2.
		widget = createActionBar(builder.addSeparator(crawlWidgetTitle, cc.rcw(builder.getRow(), 3, 12)), true);
		builder.add(widget, cc.rc(builder.getRow(), 2));
		

		// Crawl widget
		builder.nextLine();
		// Url
		builder.appendRow("pref");
		widget = getUrlLabel();
		builder.add(widget, cc.rc(builder.getRow(), 3));
		widget = getSeedInputField();
		// The seed input spans columns 5 to 7, which leaves columns 9 and 11 for the go and stop
		// buttons.
		builder.add(widget, cc.rcw(builder.getRow(), 5, 3));
		widget = getGoButton();
		builder.add(widget, cc.rc(builder.getRow(), 9));
		widget = getStopButton();
		builder.add(widget, cc.rc(builder.getRow(), 11));

		builder.nextLine();
		builder.appendRow("pref");
		widget = getBrowserButton();
		builder.add(widget, cc.rc(builder.getRow(), 9));
		widget = getClearButton();
		builder.add(widget, cc.rc(builder.getRow(), 11));

		// Settings bar
		builder.nextLine();
		builder.appendRow("pref");
		// settingsBar is created here, so every settings getter below must be called after this
		// line.
		widget = createSettingsBar(builder.addSeparator(settingsTitle, cc.rcw(
				builder.getRow(), 3, 12)), true);
		builder.add(widget, cc.rc(builder.getRow(), 2));
		
		
		builder.nextLine();
		builder.appendRow("pref");
		// Each settings row has a label and control in columns 3 and 5, and a second pair in
		// columns 9 and 11.
		widget = getExternalImagesLabel();
		builder.add(widget, cc.rc(builder.getRow(), 3));
		widget = getExternalImagesBox();
		builder.add(widget, cc.rcw(builder.getRow(), 5, 1));
		widget = getCrawlTrapLabel();
		builder.add(widget, cc.rc(builder.getRow(), 9));
		widget = getCrawlTrapField();
		builder.add(widget, cc.rc(builder.getRow(), 11));
		
		builder.nextLine();
		builder.appendRow("pref");
		widget = getAllowWholeHostLabel();
		builder.add(widget, cc.rc(builder.getRow(), 3));
		widget = getAllowWholeHostBox();
		builder.add(widget, cc.rcw(builder.getRow(), 5, 1));
		widget = getFormPageLabel();
		builder.add(widget, cc.rc(builder.getRow(), 9));
		widget = getFormPageField();
		builder.add(widget, cc.rc(builder.getRow(), 11));

		builder.nextLine();
		builder.appendRow("pref");
		// This label carries the allowWholeDomain text and sits beside the whole-domain checkbox,
		// not beside includeSubdomainsBox, which is on the table bar.
		widget = getIncludeSubdomainsLabel();
		builder.add(widget, cc.rc(builder.getRow(), 3));
		widget = getAllowWholeDomainBox();
		builder.add(widget, cc.rcw(builder.getRow(), 5, 1));
		widget = getUsernameVariableLabel();
		builder.add(widget, cc.rc(builder.getRow(), 9));
		widget = getUsernameVariableField();
		builder.add(widget, cc.rc(builder.getRow(), 11));

		builder.nextLine();
		builder.appendRow("pref");
		widget = getIgnoreRobotsLabel();
		builder.add(widget, cc.rc(builder.getRow(), 3));
		widget = getIgnoreRobotsBox();
		builder.add(widget, cc.rcw(builder.getRow(), 5, 1));
		widget = getUsernameLabel();
		builder.add(widget, cc.rc(builder.getRow(), 9));
		widget = getUsernameField();
		builder.add(widget, cc.rc(builder.getRow(), 11));
		
		builder.nextLine();
		builder.appendRow("pref");
		widget = getDepthLabel();
		builder.add(widget, cc.rc(builder.getRow(), 3));
		widget = getDepthField();
		builder.add(widget, cc.rcw(builder.getRow(), 5, 1));
		widget = getPasswordVariableLabel();
		builder.add(widget, cc.rc(builder.getRow(), 9));
		widget = getPasswordVariableField();
		builder.add(widget, cc.rc(builder.getRow(), 11));

		builder.nextLine();
		builder.appendRow("pref");
		widget = getTimeoutLabel();
		builder.add(widget, cc.rc(builder.getRow(), 3));
		widget = getTimeoutField();
		builder.add(widget, cc.rcw(builder.getRow(), 5, 1));
		widget = getPasswordLabel();
		builder.add(widget, cc.rc(builder.getRow(), 9));
		widget = getPasswordField();
		builder.add(widget, cc.rc(builder.getRow(), 11));
		
		builder.nextLine();
		builder.appendRow("pref");
		widget = getAgentNameLabel();
		builder.add(widget, cc.rc(builder.getRow(), 3));
		widget = getAgentNameField();
		// The user-agent field spans columns 5 to 14, the rest of the row.
		builder.add(widget, cc.rcw(builder.getRow(), 5, 10));
		
	
		

		// Seed table bar
		builder.nextLine();
		builder.appendRow("pref");
		// tableBar is created here; the filter group, table buttons, tree scroll and status scroll
		// getters all add to it, so they must come after this line.
		widget = createTableBar(builder.addSeparator(seedsTitle, cc.rcw(builder
				.getRow(), 3, 12)), true);
		builder.add(widget, cc.rc(builder.getRow(), 2));

		builder.nextLine();
		builder.appendRow("pref");
		widget = getSeedFilterGroup();
		builder.add(widget, cc.rcw(builder.getRow(), 3, 5));

		builder.nextLine();
		builder.appendRow("pref");
		widget = getDoNextBox();
		builder.add(widget, cc.rc(builder.getRow(), 3));
		widget = getIncludeSubdomainsBox();
		builder.add(widget, cc.rc(builder.getRow(), 5));
		widget = getLookupButton();
		builder.add(widget, cc.rc(builder.getRow(), 7));
		widget = getAddSeedButton();
		builder.add(widget, cc.rc(builder.getRow(), 9));
		widget = getNextSeedButton();
		builder.add(widget, cc.rc(builder.getRow(), 11));
		widget = getCommitButton();
		builder.add(widget, cc.rc(builder.getRow(), 13));

		// Seed table & status
		builder.nextLine();
		builder.appendRow("pref");
		widget = getTreeScroll();
		builder.add(widget, cc.rcw(builder.getRow(), 3, 11));

		builder.nextLine();
		builder.appendRow("pref");
		widget = getStatusScroll();
		builder.add(widget, cc.rcw(builder.getRow(), 3, 11));

		setLayout(new BorderLayout());
		JScrollPane scroller = new JScrollPane(builder.getPanel(),
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		/** Set vertical scroller increments to the size of a label */
		int verticalLabelIncrement = getDepthLabel().getFont().getSize();
		scroller.getVerticalScrollBar().setUnitIncrement(verticalLabelIncrement);
		
		add(scroller, BorderLayout.CENTER);
		// The preferred and minimum widths are pinned to 400 pixels, while the height stays what
		// the layout asks for.
		Dimension size = getPreferredSize();
		size.width = 400;
		setPreferredSize(size);
		setMinimumSize(size);
		
		// The bars are built only after every row has added its widgets to them; the settings bar
		// is built through buildCollapsed, the other two through build.
		settingsBar.buildCollapsed();
		tableBar.build();
		actionBar.build();
	}

	/**
	 * Like the other widget getters, this creates the control on the first call and registers it
	 * with its bar, so later calls return the same instance without adding it again. The initial
	 * text "20" matches the fallback in getDepthValue.
	 */
	private JTextField getDepthField() {
		if (depthField == null) {
			depthField = new JTextField("20");
			settingsBar.add(depthField);
		}
		return depthField;
	}

	private JLabel getDepthLabel() {
		if (depthLabel == null) {
			depthLabel = new JLabel(depthText);
			settingsBar.add(depthLabel);
		}
		return depthLabel;
	}

	private JLabel getIncludeSubdomainsLabel() {
		if (includeSubdomainsLabel == null) {
			includeSubdomainsLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.allowWholeDomain"));
			settingsBar.add(includeSubdomainsLabel);
		}
		return includeSubdomainsLabel;
	}

	private JCheckBox getAllowWholeDomainBox() {
		if (allowWholeDomainBox == null) {
			allowWholeDomainBox = new JCheckBox();
			// doClick on a new checkbox toggles it, so this box starts selected. The
			// external-images and ignore-robots boxes are set up the same way, while the
			// whole-host box starts clear.
			allowWholeDomainBox.doClick();
			settingsBar.add(allowWholeDomainBox);
		}
		return allowWholeDomainBox;
	}

	private JLabel getAllowWholeHostLabel() {
		if (allowWholeHostLabel == null) {
			allowWholeHostLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.allowWholeHost"));
			settingsBar.add(allowWholeHostLabel);
		}
		return allowWholeHostLabel;
	}

	private JCheckBox getAllowWholeHostBox() {
		if (allowWholeHostBox == null) {
			allowWholeHostBox = new JCheckBox();
			settingsBar.add(allowWholeHostBox);
		}
		return allowWholeHostBox;
	}

	private JLabel getExternalImagesLabel() {
		if (externalImagesLabel == null) {
			externalImagesLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.externalImages"));
			settingsBar.add(externalImagesLabel);
		}
		return externalImagesLabel;
	}

	private JCheckBox getExternalImagesBox() {
		if (externalImagesBox == null) {
			externalImagesBox = new JCheckBox();
			externalImagesBox.doClick();
			settingsBar.add(externalImagesBox);
		}
		return externalImagesBox;
	}

	private JLabel getIgnoreRobotsLabel() {
		if (ignoreRobotsLabel == null) {
			ignoreRobotsLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.ignoreRobots"));
			settingsBar.add(ignoreRobotsLabel);
		}
		return ignoreRobotsLabel;
	}

	private JCheckBox getIgnoreRobotsBox() {
		if (ignoreRobotsBox == null) {
			ignoreRobotsBox = new JCheckBox();
			ignoreRobotsBox.doClick();
			settingsBar.add(ignoreRobotsBox);
		}
		return ignoreRobotsBox;
	}

	private JLabel getAgentNameLabel() {
		if (agentNameLabel == null) {
			agentNameLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.agentName"));
			settingsBar.add(agentNameLabel);
		}
		return agentNameLabel;
	}

	private JTextField getAgentNameField() {
		if (agentNameField == null) {
			// Default user-agent text that startCrawl passes to CrawlConfig.setUserAgent; the user
			// can edit it before pressing go.
			agentNameField = new JTextField(
					"Mozilla/5.0 (X11); U; NetBSD i386; en-US; rv:1.8.0.2) Gecko/20060421 Firefox/1.5.0.2");
			settingsBar.add(agentNameField);
		}
		return agentNameField;
	}

	private JLabel getCrawlTrapLabel() {
		if (crawlTrapLabel == null) {
			crawlTrapLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.crawlTrap"));
			settingsBar.add(crawlTrapLabel);
		}
		return crawlTrapLabel;
	}

	private JTextField getCrawlTrapField() {
		if (crawlTrapField == null) {
			crawlTrapField = new JTextField("200");
			settingsBar.add(crawlTrapField);
		}
		return crawlTrapField;
	}

	/**
	 * Read when a crawl starts. The value is 200 when the text is not an integer: "50" gives 50,
	 * while "", "abc" or "1.5" give 200. A negative number is passed through unchanged.
	 */
	private int getCrawlTrapValue() {
		int crawlTrapValue = 200;
		try {
			crawlTrapValue = Integer.parseInt(getCrawlTrapField().getText());
		} catch (NumberFormatException e) {
		}
		return crawlTrapValue;
	}
	

	private JLabel getTimeoutLabel() {
		if (timeoutLabel == null) {
			timeoutLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.timeout"));
		}
		settingsBar.add(timeoutLabel);
		return timeoutLabel;
	}

	private JTextField getTimeoutField() {
		if (timeoutField == null) {
			timeoutField = new JTextField("5");
			settingsBar.add(timeoutField);
		}
		return timeoutField;
	}

	/**
	 * Timeout for CrawlConfig.setTimeout, falling back to 5 when the field holds no integer; for
	 * example "30" gives 30 and "30s" gives 5.
	 */
	private int getTimeoutValue() {
		int timeoutValue = 5;
		try {
			timeoutValue = Integer.parseInt(getTimeoutField().getText());
		} catch (NumberFormatException e) {
		}
		return timeoutValue;
	}

	
	
	

	private JRadioButton getNoFilterButton() {
		if (noFilterButton == null) {
			noFilterButton = new JRadioButton(messages
					.getMessage("CrawlerPanel.seedFilter.noFilter.label"));
			noFilterButton.setSelected(false);
		}
		return noFilterButton;
	}

	private JRadioButton getUnqualifiedsButton() {
		if (unqualifiedsButton == null) {
			unqualifiedsButton = new JRadioButton(messages
					.getMessage("CrawlerPanel.seedFilter.unqualifieds.label"));
			// Only the unqualified filter starts selected, so the first next-seed request asks for
			// unqualified seeds and sorts them by reference count.
			unqualifiedsButton.setSelected(true);
		}
		return unqualifiedsButton;
	}

	private JRadioButton getCertifiedsButton() {
		if (certifiedsButton == null) {
			certifiedsButton = new JRadioButton(messages
					.getMessage("CrawlerPanel.seedFilter.certifieds.label"));
			certifiedsButton.setSelected(false);
		}
		return certifiedsButton;
	}

	private JCheckBox getIncludeSubdomainsBox() {
		if (includeSubdomainsBox == null) {
			// Starts clear; lookupSeed passes the negation of this box, so by default a lookup is
			// sent with true as its third parameter.
			includeSubdomainsBox = new JCheckBox(includeSubdomainsText, false);
			tableBar.add(includeSubdomainsBox);
		}
		return includeSubdomainsBox;
	}
	
	private JCheckBox getDoNextBox() {
		if (doNextBox == null) {
			// When this is selected, a finished commit that leaves the model empty fetches the
			// next batch of seeds without asking the user.
			doNextBox = new JCheckBox(doNextText);
			tableBar.add(doNextBox);
		}
		return doNextBox;
	}

	/**
	 * Gives the anonymous listeners the panel as the parent of their dialogs, because inside them
	 * this names the listener.
	 */
	private CrawlerPanel asPanel() {
		return this;
	}

	private JButton getClearButton() {
		if (clearButton == null) {
			clearButton = new JButton(messages
					.getMessage("CrawlerPanel.button.clear.text"));
			clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// Stops any running crawl through the stop button's own handler, then resets
					// the go and stop buttons and empties the input, the seed model and the status
					// field through clearSeedInput.
					getStopButton().doClick();
					getStopButton().setEnabled(false);
					getGoButton().setEnabled(true);
					clearSeedInput();
				}
			});
			actionBar.add(clearButton);
		}
		return clearButton;
	}

	private JButton getBrowserButton() {
		if (browserButton == null) {
			browserButton = new JButton(messages
					.getMessage("CrawlerPanel.button.browser.text"));
			browserButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if (getSeedInputField().getText().length() > 0) {
						BrowserLauncher.open(normalizeUrl(getSeedInputField()
								.getText()));
						if (getSeedTable().isVisible()) {
							getSeedTable().requestFocus();
						}
					} else {
						JOptionPane.showMessageDialog(asPanel(), messages
								.getMessage("CrawlerPanel.error.noUrlToOpen"));
					}
				}
			});
			browserButton.setMnemonic(KeyEvent.VK_V);
			actionBar.add(browserButton);
		}
		return browserButton;
	}

	private JButton getStopButton() {
		if (stopButton == null) {
			stopButton = new JButton(messages
					.getMessage("CrawlerPanel.button.stop.text"));
			stopButton.setEnabled(false);
			stopButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					stopCrawl();
					// Focus returns to the seed table 1500 ms later, from a separate thread, so
					// the table's shortcut keys work again without another click.
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(1500);
								if (getSeedTable().isVisible()) {
									getSeedTable().requestFocus();
								}
							} catch (InterruptedException ignore) {
							}
						}
					}).start();
				}
			});
			actionBar.add(stopButton);
			stopButton.setMnemonic(KeyEvent.VK_T);
		}
		return stopButton;
	}


	private JButton getGoButton() {
		if (goButton == null) {
			goButton = new JButton(messages
					.getMessage("CrawlerPanel.button.go.text"));
			goButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// Needs more than four characters: "a.io" is rejected with a message, while
					// "ab.io" starts a crawl. Focus returns to the seed table after 500 ms so its
					// shortcut keys apply.
					if (getSeedInputField().getText().length() > 4) {
						startCrawl(getSeedInputField().getText());
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(500);
									if (getSeedTable().isVisible()) {
										getSeedTable().requestFocus();
									}
								} catch (InterruptedException ignore) {
								}
							}
						}).start();
					} else {
						JOptionPane.showMessageDialog(asPanel(), messages
								.getMessage("CrawlerPanel.message.noUrlToCrawl",
										getSeedInputField().getText()));
					}
				}
			});
			actionBar.add(goButton);
			goButton.setMnemonic(KeyEvent.VK_O);
		}
		return goButton;
	}

	/**
	 * Only asks the crawler to stop. The controls are restored only by resetCrawl, which
	 * processEvent calls on a CrawlStatusEvent with status -99.
	 */
	protected void stopCrawl() {
		if (crawler != null) {
			crawler.stop();
		}
	}

	/**
	 * Re-enables the input and go, disables stop and reopens the scan gate that startCrawl closed.
	 * It then swaps in a new Crawler carrying the cached MIME types, which are null if no response
	 * has arrived.
	 */
	protected void resetCrawl() {
		EventBus.getInstance().post(new CrawlStateEvent(0));
		Controller.setScanGateEnabled(true);
		getUrlLabel().setEnabled(true);
		getSeedInputField().setEnabled(true);
		getGoButton().setEnabled(true);
		getStopButton().setEnabled(false);
		getSeedTable().requestFocus();
		crawler = new Crawler();
		crawler.setMimeTypes(mimeTypes);
	}

	/**
	 * The URL is parsed before any control is changed, so a malformed address leaves the panel as
	 * it was. On success, the input and go are disabled, a CrawlConfig is filled from the settings
	 * fields, the scan gate is closed, and progress and status events are posted before the
	 * crawler starts.
	 */
	protected void startCrawl(String seedUrl) {
		try {
			seedUrl = normalizeUrl(seedUrl);
			URL url = new URL(seedUrl);
			getUrlLabel().setEnabled(false);
			getSeedInputField().setEnabled(false);
			getGoButton().setEnabled(false);
			getStopButton().setEnabled(true);

			CrawlConfig config = new CrawlConfig(url);
			config.setDepth(getDepthValue());
			config.setExternalImages(getExternalImagesBox().isSelected());
			config.setAllowWholeHost(getAllowWholeHostBox().isSelected());
			config.setAllowWholeDomain(getAllowWholeDomainBox().isSelected());
			config.setIgnoreRobots(getIgnoreRobotsBox().isSelected());
			config.setUserAgent(getAgentNameField().getText());

			config.setCrawlTrap(getCrawlTrapValue());
			config.setTimeout(getTimeoutValue());

			// A login field is added only when both its value and its form variable name are
			// filled; the form page may be empty. With the default variable names, typing only a
			// username adds just the username field.
			if (getUsernameField().getText().length() > 0
					&& getUsernameVariableField().getText().length() > 0) {
				config.addLoginField(getFormPageField().getText(),
						getUsernameVariableField().getText(), getUsernameField()
								.getText());
			}
			if (getPasswordField().getText().length() > 0
					&& getPasswordVariableField().getText().length() > 0) {
				config.addLoginField(getFormPageField().getText(),
						getPasswordVariableField().getText(), getPasswordField()
								.getText());
			}
			crawler.setConfig(config);
			// The scan gate closed here stays closed until resetCrawl reopens it.
			Controller.setScanGateEnabled(false);
			EventBus.getInstance().post(new ProgressEvent("Crawler", 5, false));
			EventBus.getInstance().post(new CrawlStatusEvent(url.toString(), 5));

			// Announces which seed is being crawled: the model's seed for the parsed domain, or a
			// new seed holding only that domain. A parse failure posts a status message with 0,
			// and the crawl still starts.
			UrlPartsParser parser = new UrlPartsParser(seedUrl);
			try {
				parser.parseParts();
				CrawlSeed crawledSeed = getSeedModel().findSeedByDomain(parser.getDomain());
				if (crawledSeed == null) {
					crawledSeed = new CrawlSeed();
					crawledSeed.setDomain(parser.getDomain());
				}
				EventBus.getInstance().post(new CrawlStartedEvent(crawledSeed));
			} catch (ConfigException e) {
				EventBus.getInstance().post(new CrawlStatusEvent(e.getMessage(), 0));
			}
			crawler.start();
			// The status field is tinted while a crawl runs; the -99 status and the not-found
			// lookup reply set it back.
			getStatusField().setBackground(colorLightBlue);
		} catch (MalformedURLException e) {
			System.out.println("Invalid url");
		}
	}

	/**
	 * Depth for CrawlConfig; it is 20 when the field is not an integer, which matches the field's
	 * initial text.
	 */
	private int getDepthValue() {
		int depthValue = 20;
		try {
			depthValue = Integer.parseInt(getDepthField().getText());
		} catch (NumberFormatException e) {
		}
		return depthValue;
	}

	private String normalizeUrl(String seedUrl) {
		if (!seedUrl.toLowerCase().startsWith("http")) {
			seedUrl = "http://" + seedUrl;
		}
		return seedUrl;
	}

	private JTextField getSeedInputField() {
		if (seedInputField == null) {
			seedInputField = new JTextField();
			seedInputField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(final KeyEvent ke) {
					// Enter calls startCrawl directly, without the go button's length check. Any
					// other key enables lookup and add-seed only while the field is not empty.
					if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
						startCrawl(getSeedInputField().getText());
					} else {
						if (getSeedInputField().getText().length() > 0) {
							getAddSeedButton().setEnabled(true);
							getLookupButton().setEnabled(true);
						} else {
							getAddSeedButton().setEnabled(false);
							getLookupButton().setEnabled(false);
						}
					}
				}
			});
			seedInputField.addFocusListener(new FocusListener() {

				public void focusGained(FocusEvent e) {
					// Selecting all text on focus lets the user replace the old address just by
					// typing.
					getSeedInputField().selectAll();
				}

				public void focusLost(FocusEvent e) {
				}
			});

			actionBar.add(seedInputField);

		}
		return seedInputField;
	}

	private JLabel getUrlLabel() {
		if (urlLabel == null) {
			urlLabel = new JLabel(urlText);
			actionBar.add(urlLabel);
		}
		return urlLabel;
	}

	private ButtonBar createSettingsBar(final JComponent sep,
			final boolean sepBefore) {
		// Creates the bar once, around the separator that buildLayout made; later calls return the
		// same bar and ignore their arguments. The action and table bar factories below work the
		// same way.
		if (settingsBar == null)	{
			settingsBar = new ButtonBar(sep, sepBefore);
		}
		return settingsBar;
	}

	@SuppressWarnings("unused")
	private ButtonBar getSettingsBar() {
		return settingsBar;		

	}


	private ButtonBar getActionBar() {
		return actionBar;
	}

	private ButtonBar createActionBar(final JComponent sep,
			final boolean sepBefore) {
		if (actionBar == null)	{
			actionBar = new ButtonBar(sep, sepBefore);
		}
		return actionBar;
	}

	private ButtonBar getTableBar() {
		return tableBar;
	}

	private ButtonBar createTableBar(final JComponent sep,
			final boolean sepBefore) {
		if (tableBar == null)	{
			tableBar = new ButtonBar(sep, sepBefore);
		}
		return tableBar;
	}


	public void processEvent(final AppEvent appEvt) {
		
		if (appEvt instanceof CrawlerCategorySelectedEvent) {
			// Category selections apply only while the seed table has focus. Only E_ADULT has an
			// effect: it writes the black rating into the selected rows and moves to the next row.
			if (getSeedTable().hasFocus()) {
				CrawlerCategorySelectedEvent catSelectedEvt = (CrawlerCategorySelectedEvent) appEvt;
				switch (catSelectedEvt.getCategory().getCategoryType()) {
					case E_ADULT:
						applyToSelectedRows(Column.CATEGORY, blackRatingText,
								true);
						break;
					default:
						break;
				}
				if (getSeedTable().isVisible()) {
					getSeedTable().requestFocus();
				}
			}
		} else if (appEvt instanceof LoginEvent) {
			
			UserStatus currentUserStatus = Controller.getUserStatus();			
			// Admins request the MIME types that the crawler uses; any other user loses the whole
			// seed table bar and its editing controls.
			if (currentUserStatus != null && currentUserStatus.isAdmin()) {
				// Not waited for here: this runs on the bus's one delivery thread, which must stay
				// free to deliver the MimeTypesResponseEvent (that branch hands them to the crawler).
				EventBus.getInstance().post(new MimeTypesRequestEvent());

			} else {
				getTableBar().setVisible(false);
			}
		}
		else if (appEvt instanceof CrawlSeedRetrievedEvent) {
			CrawlSeedRetrievedEvent csrEvt = ((CrawlSeedRetrievedEvent) appEvt);
			String requester = csrEvt.getRequester();
			// Replies to lookups made by lookupSeed carry categoryCode; replies with any other
			// requester are ignored here.
			if (requester == null || requester.equals(categoryCode)) {
				if (csrEvt.isFound()) {
					// A reply with a non-empty domain adds that seed to the model, marked as
					// queried. A found reply without a seed or domain makes the model fire its
					// all-seeds-added notice instead.
					if (csrEvt.getCrawlSeed() != null
							&& csrEvt.getCrawlSeed().getDomain() != null
							&& csrEvt.getCrawlSeed().getDomain().length() > 0) {
						csrEvt.getCrawlSeed().hasBeenQueried(true);
						getSeedModel().addSeed(csrEvt.getCrawlSeed(), false);
					} else {
						getSeedModel().fireAllSeedsAdded();
					}
					if (csrEvt.getCrawlSeed() != null) {
						// The retrieved message is logged for any found reply that has a seed,
						// even when that seed has no domain.
						statusLog.log(messages.getMessage(
								"CrawlerPanel.message.seedRetrieved", csrEvt
										.getCrawlSeed().getDomain()));
					}
				} else {
					statusLog.log(messages.getMessage(
							"CrawlerPanel.message.urlNotFound",
							getSeedInputField().getText()));
					// When the address that was not found is still the one in the input field, a
					// placeholder seed is added so it can be rated. It has category EXPLICIT, is
					// added and due now, has a 30-day interval and database id 0, and the lookup
					// and add-seed buttons come back on.
					if (csrEvt.getLookupUrl().equals(getSeedInputField().getText())) {
						CrawlSeed unknownSeed = new CrawlSeed(Category.EXPLICIT.getId());
						unknownSeed.setDomainFromUrl(getSeedInputField().getText());
						unknownSeed.setDateAdded(new Date());
						unknownSeed.setCrawlIntervalDays(30);
						unknownSeed.setNextCrawlDate(new Date());
						unknownSeed.setDatabaseId(0);
						unknownSeed.hasBeenQueried(true);
						getSeedModel().addSeed(unknownSeed);
						getStatusField().setBackground(colorLightGrey);
						getAddSeedButton().setEnabled(true);
						getLookupButton().setEnabled(true);
					}
				} 
			}
		}
		else if (appEvt instanceof SeedCategorizedEvent) {
			SeedCategorizedEvent categorizedEvent = (SeedCategorizedEvent) appEvt;
			statusLog.log(categorizedEvent.getResponseMessage());
			// Replies for single seeds remove the matching seed, by database id first and by
			// domain when no id matches. The final reply, for a request flagged clear-on-return as
			// commitChanges does, acts only when the model is empty: it fetches the next batch
			// without asking if do-next is selected, and otherwise clears the input.
			if (categorizedEvent.isAllDone()) {
				if (categorizedEvent.isClearOnReturn()) {
					if (getSeedModel().getSeedCount() == 0) {
						if (getDoNextBox().isSelected()) {
							promptAndClear(false);							
						}
						else {
							clearSeedInput();
						}
					} 
				}
			} else {
				if (!getSeedModel().removeSeedById(categorizedEvent.getDatabaseId()))
				{
					getSeedModel().removeSeedByDomain(categorizedEvent.getDomain());
				}
			}
		} 
		else if (appEvt instanceof CrawlStatusEvent) {
			CrawlStatusEvent statusEvent = (CrawlStatusEvent) appEvt;
			// Status 100 is not logged. Status -99 restores the controls through resetCrawl and
			// then starts any crawl that a double-click queued. For example, double-clicking row B
			// during a crawl of A sets the input to B, clicks stop and sets goPending; the -99
			// event then clicks go for B.
			if (statusEvent.getStatus() != 100) {
				statusLog.log(statusEvent.getMessage());
				if (statusEvent.getStatus() == -99) {
					resetCrawl();
					getStatusField().setBackground(colorLightGrey);
					if (getGoButton().isEnabled() && goPending) {
						getGoButton().doClick();
						goPending = false;
					}
				}
			} 
		}
		else if (appEvt instanceof MimeTypesResponseEvent) {
			// The types are cached for the crawlers that resetCrawl creates later, and are handed
			// to the current crawler at once.
			mimeTypes = ((MimeTypesResponseEvent) appEvt).getMimeTypes();
			crawler.setMimeTypes(mimeTypes);
			mimeTypesSignal.release();
		}
	}

	private JButton getCommitButton() {
		if (commitButton == null) {
			// The selection listener on the seed table switches this text between the two commit
			// labels; the action is commitChanges in both cases.
			commitButton = new JButton(commitChangesText);
			commitButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent af) {
					commitChanges();
				}
			});
			tableBar.add(commitButton);
		}
		return commitButton;
	}

	private JButton getNextSeedButton() {
		if (nextSeedButton == null) {
			nextSeedButton = new JButton(nextSeedText);
			nextSeedButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent af) {
					// Goes through promptAndClear with confirmation, so unsaved edits are only
					// discarded if the user agrees.
					reloadSeeds();
					statusLog.log(messages.getMessage("CrawlerPanel.message.retrievingNextSeeds"));
				}
			});
			tableBar.add(nextSeedButton);
		}
		return nextSeedButton;
	}

	private JButton getLookupButton() {
		if (lookupButton == null) {
			lookupButton = new JButton(lookupSeedText);
			lookupButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent af) {
					lookupSeed();			
				}
			});
			lookupButton.setMnemonic(KeyEvent.VK_L);
			lookupButton.setEnabled(false);
			tableBar.add(lookupButton);
		}
		return lookupButton;
	}

	private JButton getAddSeedButton() {
		if (addSeedButton == null) {
			addSeedButton = new JButton(addSeedText);
			addSeedButton.setEnabled(false);
			addSeedButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent af) {
					// The dialog opens with the current input text, and the panel is its parent.
					AddSeedDialog addSeedDlg = new AddSeedDialog(asPanel(),getSeedInputField().getText());
					addSeedDlg.setVisible(true);
				}
			});
			addSeedButton.setMnemonic(KeyEvent.VK_A);
			tableBar.add(addSeedButton);
		}
		return addSeedButton;
	}

	/**
	 * Colors for the status field background and for the life-cycle highlighters on the seed
	 * table; light blue marks a running crawl, and light grey is the resting state.
	 */
	private static final Color colorLightGrey = new Color(239,239,239);
	private static final Color colorGreen = new Color(34,139,34);
	private static final Color colorLightBlue = new Color(126,205,251);
	private static final Color colorBlue = new Color(31,43,162);
	private static final Color colorRed = new Color(148,5,5);
	private static final Color colorBrown = new Color(150,135,85);
	private static final Color colorDarkBrown = new Color(39,25,8);

	private JTextField getStatusField() {
		if (statusField == null) {
			statusField = new JTextField();
			statusField.setEditable(false);			
			Dimension size = statusField.getPreferredSize();
			// The maximum width follows the seed table's viewport width, and the height stays the
			// field's preferred height; this call also creates the seed table if it does not exist
			// yet.
			size.setSize(getSeedTable().getPreferredScrollableViewportSize().getWidth(),size.getHeight());
			
			statusField.setMaximumSize(size);
			statusField.setBackground(colorLightGrey);
			tableBar.add(statusField);
		}
		return statusField;
	}

	private JScrollPane getStatusScroll() {
		if (statusScroll == null) {
			// Wraps the status field so that long messages can scroll; both the field and its
			// scroll pane are registered with tableBar.
			statusScroll = new JScrollPane(getStatusField());
			tableBar.add(statusScroll);
		}
		return statusScroll;
	}
	
	private RadioGroupBox getSeedFilterGroup() {
		if (seedFilterGroup == null) {
			// The three filter buttons go into both the visible group box and filterGroup.
			seedFilterGroup = new RadioGroupBox(messages.getMessage("CrawlerPanel.seedFilter.groupbox.label"));
			seedFilterGroup.add(getNoFilterButton());
			seedFilterGroup.add(getUnqualifiedsButton());
			seedFilterGroup.add(getCertifiedsButton());
			filterGroup.add(getNoFilterButton());
			filterGroup.add(getUnqualifiedsButton());
			filterGroup.add(getCertifiedsButton());

		}
		return seedFilterGroup;
	}

	public JLabel getUsernameVariableLabel() {
		if (usernameVariableLabel == null) {
			usernameVariableLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.usernameVariable"));
			settingsBar.add(usernameVariableLabel);
		}
		return usernameVariableLabel;
	}

	public JTextField getUsernameVariableField() {
		if (usernameVariableField == null) {
			// The default form variable names are "username" here and "password" for the password;
			// startCrawl sends a login field only when a value is typed for it as well.
			usernameVariableField = new JTextField("username");
			settingsBar.add(usernameVariableField);
		}
		return usernameVariableField;
	}

	public JLabel getUsernameLabel() {
		if (usernameLabel == null) {
			usernameLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.usernameLabel"));
			settingsBar.add(usernameLabel);
		}
		return usernameLabel;
	}

	public JTextField getUsernameField() {
		if (usernameField == null) {
			usernameField = new JTextField();
			settingsBar.add(usernameField);
		}
		return usernameField;
	}

	public JLabel getFormPageLabel() {
		if (formPageLabel == null) {
			formPageLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.formPageLabel"));
			settingsBar.add(formPageLabel);
		}
		return formPageLabel;
	}

	public JTextField getFormPageField() {
		if (formPageField == null) {
			formPageField = new JTextField();
			settingsBar.add(formPageField);
		}
		return formPageField;
	}

	public JLabel getPasswordVariableLabel() {
		if (passwordVariableLabel == null) {
			passwordVariableLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.passwordVariableLabel"));
			settingsBar.add(passwordVariableLabel);
		}
		return passwordVariableLabel;
	}

	public JTextField getPasswordVariableField() {
		if (passwordVariableField == null) {
			passwordVariableField = new JTextField("password");
			settingsBar.add(passwordVariableField);
		}
		return passwordVariableField;
	}

	public JLabel getPasswordLabel() {
		if (passwordLabel == null) {
			passwordLabel = new JLabel(messages
					.getMessage("CrawlerPanel.label.passwordLabel"));
			settingsBar.add(passwordLabel);
		}
		return passwordLabel;
	}

	public JTextField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JTextField();
			settingsBar.add(passwordField);
		}
		return passwordField;
	}

	/**
	 * The next-seed button always asks before discarding modified seeds; only the do-next path in
	 * processEvent skips the question.
	 */
	private void reloadSeeds() {
		promptAndClear(true);
	}

	/**
	 * @param confirm if true, the user is asked whether pending changes may be discarded
	 */
	private void promptAndClear(boolean confirm) {
		// Starts as YES_OPTION, so no dialog means proceed. The dialog uses OK_CANCEL_OPTION, and
		// its OK answer equals YES_OPTION in Swing, so OK continues while cancelling or closing
		// the dialog changes nothing.
		int buttonId = JOptionPane.YES_OPTION;
		if (confirm) {
			if (getSeedModel().hasModifiedSeeds()) {
				buttonId = JOptionPane.showConfirmDialog(asPanel(), messages
						.getMessage("CrawlerPanel.prompt.itemsHaveChanged"),
						messages
								.getMessage("CrawlerPanel.title.itemsHaveChanged"),
						JOptionPane.OK_CANCEL_OPTION);
			}
		}
		if (buttonId == JOptionPane.YES_OPTION) {
			clearSeedInput();
			// With the unqualified filter, the model is sorted by reference count before the
			// request. The event carries the unqualified and certified selections, and both are
			// false for no filter.
			if (getUnqualifiedsButton().isSelected()) {
				getSeedModel().sortByColumn(Column.NUM_REFERENCES.getIndex());
			}
			EventBus.getInstance().post(
					new GetNextSeedEvent(getUnqualifiedsButton().isSelected(),
							getCertifiedsButton().isSelected()));
		}
	}

	/**
	 * Sends seeds for categorization. With two or more selected paths, only the selected seed rows
	 * are sent; otherwise every seed in the model is. A sent seed without a new classification
	 * aborts the whole commit and selects its row. The request is flagged clear-on-return, which
	 * the SeedCategorizedEvent branch of processEvent uses once all replies are in.
	 */
	private void commitChanges() {
		int cancelled = 0;
		if (getSeedModel().getSeeds().size() > 0) {
			if (getSeedModel().getSeedCount() == 0) {
				JOptionPane.showMessageDialog(asPanel(), messages
						.getMessage("CrawlerPanel.error.nothingToCommit"));
				return;
			}
			TreePath treePath[] = getSeedTable().getTreeSelectionModel()
					.getSelectionPaths();
			List<CrawlSeed> seedList = null;
			// A single selected row does not restrict the commit; the commit is limited to the
			// selection only when two or more paths are selected.
			if (treePath != null && treePath.length > 1) {
				seedList = new ArrayList<CrawlSeed>(treePath.length);
				CrawlSeed crawledSeed;
				String currentUrl = null;
				// The crawl URL is read so that committing the seed being crawled stops that crawl
				// first.
				if (crawler != null) {
					CrawlConfig crawlConfig = crawler.getConfig();
					if (crawlConfig != null) {
						currentUrl = crawlConfig.getUrl().toString();
					}
				}
				for (int i = 0; i < treePath.length; i++) {
					// Child rows, such as seed starts, are skipped; only CrawlSeed paths are
					// collected.
					if (treePath[i].getLastPathComponent() instanceof CrawlSeed) {
						crawledSeed = (CrawlSeed) treePath[i]
								.getLastPathComponent();
						if (crawledSeed.getDomain().equals(currentUrl)) {
							if (getStopButton().isEnabled()) {
								getStopButton().doClick();
							}
						}
						if (crawledSeed.getNewClassification() == null) {
							JOptionPane
									.showMessageDialog(
											asPanel(),
											messages
													.getMessage(
															"CrawlerPanel.error.noCategorySpecified",
															crawledSeed
																	.getDomain()));
							// Finds the row of the seed under the root and selects it, so the user
							// sees which seed lacks a category; cancelled then blocks the request.
							int row = getSeedTable().getRowForPath(
									new TreePath(new Object[] {
											getSeedModel().getRootName(),
											crawledSeed }));
							getSeedTable().setRowSelectionInterval(row, row);
							cancelled = 1;
							break;
						}
						switch (crawledSeed.getNewClassification()) {
						// Invalid and grey seeds lose their start entries before they are sent.
						case E_INVALID:
						case E_GREY:
							crawledSeed.deleteStarts();
							break;
						default:
							break;
						}
						seedList.add(crawledSeed);
					}
				}
			}
			if (cancelled == 0) {
				// A selection that holds only non-seed rows also falls back to every seed in the
				// model.
				if (seedList == null || seedList.size() == 0) {
					seedList = getSeedModel().getSeeds();
				}
				SeedCategorizationRequest seedCategorizationRequest = new SeedCategorizationRequest(
						seedList);
				seedCategorizationRequest.flagClearOnReturn();
				EventBus.getInstance().post(
						new CategorizeSeedEvent(seedCategorizationRequest));
			}
		}
	}

	/**
	 * Looks up the domain of the input text. After an optional discard confirmation, setSeedInput
	 * empties the model, stops any crawl and posts ClearAllEvent. Lookup and add-seed are then
	 * disabled until the not-found reply or a keystroke in the input enables them again.
	 */
	private void lookupSeed() {
		String urlStr = getSeedInputField().getText();
		if (urlStr.length()>0) {
			int buttonId = JOptionPane.YES_OPTION;
			if (getSeedModel().hasModifiedSeeds()) {
				buttonId = JOptionPane
						.showConfirmDialog(
								asPanel(),
								messages
										.getMessage(
												"CrawlerPanel.prompt.itemsHaveChanged",
												getSeedModel().getSeedCount()),
								messages
										.getMessage("CrawlerPanel.title.itemsHaveChanged"),
								JOptionPane.OK_CANCEL_OPTION);
			}
			if (buttonId == JOptionPane.YES_OPTION) {
				setSeedInput(urlStr);
				getAddSeedButton().setEnabled(false);
				getLookupButton().setEnabled(false);
				statusLog.log(messages.getMessage("CrawlerPanel.seeds.looking_up",
						urlStr));
				UrlPartsParser urlParser = new UrlPartsParser(urlStr);
				try {
					urlParser.parseParts();
					urlParser.getDomain();
					SeedLookupParameters lookupParms = new SeedLookupParameters(urlParser
							.getDomain(), categoryCode, !getIncludeSubdomainsBox().isSelected());
					EventBus.getInstance().post(new LookupSeedEvent(lookupParms));
				} catch (ConfigException e) {
					// A domain that cannot be parsed is reported as a status event with 0, and no
					// lookup is sent.
					EventBus.getInstance().post(new CrawlStatusEvent(e.getMessage(), 0));
				}
			}
		}
	}

	/**
	 * Shorthand that leaves the next crawl date untouched.
	 */
	private void applyToSelectedRows(final Column seedColumn,
			final String value, final boolean goNextRow) {

		applyToSelectedRows(seedColumn, value, goNextRow, false);

	}

	/**
	 * Writes value into seedColumn of each selected row below getSeedCount; rows at or past that
	 * count are skipped. With lifeTimeAsNextDate, value is also read as a number of days and the
	 * next crawl date is set that many days from now; a non-numeric value changes only the column.
	 * A row whose URL matches the running crawl stops that crawl.
	 */
	private void applyToSelectedRows(final Column seedColumn,
			final String value, final boolean goNextRow,
			final boolean lifeTimeAsNextDate) {
		if (value != null) {
			CrawlConfig crawlConfig = null;
			String currentUrl = null;
			if (crawler != null) {
				crawlConfig = crawler.getConfig();
				if (crawlConfig != null) {
					currentUrl = crawlConfig.getUrl().toString().substring(7);
				}
			}
			int rows[] = getSeedTable().getSelectedRows();
			for (int row : rows) {
				if (row < getSeedModel().getSeedCount()) {
					getSeedTable().setValueAt(value, row, seedColumn.getIndex());
					if (lifeTimeAsNextDate) {
						// the value is a number of days; move the next crawl date by it as well
						try {
							int lifetime = Integer.parseInt(value);
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis((new Date()).getTime());
							// The value "10000" puts the next crawl date 10000 days after today,
							// and "30" would put it 30 days ahead.
							c.add(Calendar.DATE, lifetime);
							getSeedTable().setValueAt(c.getTime(), row,
									Column.NEXT_CRAWL_DATE.getIndex());
						} catch (NumberFormatException e) {
						}
					}
					// The URL column value is compared with the crawl's host; a match while stop
					// is enabled ends the crawl of a seed that was just rated.
					if (((String) getSeedTable().getValueAt(row,
							Column.URL.getIndex())).equals(currentUrl)
							&& getStopButton().isEnabled()) {
						getStopButton().doClick();
					}
				}
			}

			if (goNextRow) {
				try {
					// With one row selected, the selection moves to the row below: row 3 of 10
					// becomes row 4, and the last row, 9, leaves nothing selected. Selections of
					// several rows are left as they are.
					if (rows.length == 1) {
						getSeedTable().removeRowSelectionInterval(0,
								getSeedModel().getSeedCount() - 1);
						if (rows[0] < getSeedModel().getSeedCount() - 1) {
							getSeedTable().setRowSelectionInterval(rows[0] + 1,
									rows[0] + 1);
						}
					}
					getSeedTable().requestFocus();
				} catch (RuntimeException e) {
					statusLog.log(e.getMessage());
					// Logged so that the status field shows the message, then rethrown to the
					// caller.
					throw (e);
				}
			} else {
				// Without goNextRow, a single selection is selected again in place, except on the
				// last seed row.
				if (rows.length == 1) {
					if (rows[0] < getSeedModel().getSeedCount() - 1) {
						getSeedTable().setRowSelectionInterval(rows[0],
								rows[0]);
					}
				}
			}
		}
	}

	/**
	 * Empties the input, the seed model and the status field through setSeedInput.
	 */
	private void clearSeedInput() {
		setSeedInput("");
	}

	/**
	 * Shared reset for clear and lookup. It sets the text, enables lookup and add-seed only for
	 * non-empty text, empties the seed model, drops a queued go, stops any running crawl and posts
	 * ClearAllEvent for other views.
	 */
	private void setSeedInput(final String url) {
		getSeedInputField().setEnabled(true);
		getSeedInputField().setText(url);
		if (url.length() > 0) {
			getLookupButton().setEnabled(true);
			getAddSeedButton().setEnabled(true);
		} else {
			getLookupButton().setEnabled(false);
			getAddSeedButton().setEnabled(false);
		}
		getSeedModel().clearSeeds();
		// Cleared here so that a queued double-click crawl does not start after the reset.
		goPending = false;
		if (getStopButton().isEnabled()) {
			getStopButton().doClick();
		}
		getStatusField().setText("");
		EventBus.getInstance().post(new ClearAllEvent());
	}

	/**
	 * Lazily creates the seed tree table model.
	 */
	private CrawlSeedTableModel getSeedModel() {
		if (seedModel == null) {
			seedModel = new CrawlSeedTableModel();
		}
		return seedModel;
	}

	private JScrollPane getTreeScroll() {
		// Wraps the seed table and registers the scroll pane with tableBar.
		treeScroll = new JScrollPane(getSeedTable());
		tableBar.add(treeScroll);
		return treeScroll;
	}

	/**
	 * Lazily creates the seed tree table with its listeners, editors and
	 * highlighters.
	 */
	private JXTreeTable getSeedTable() {
		if (seedTable == null) {
			seedTable = new JXTreeTable(getSeedModel());
			// Columns are not rebuilt from the model, so the editors, widths and highlighters set
			// up below stay attached to their columns.
			seedTable.setAutoCreateColumnsFromModel(false);
			seedTable.setColumnSelectionAllowed(false);
			seedTable.setRowSelectionAllowed(true);

			Dimension size = seedTable.getPreferredScrollableViewportSize();
			int rowHeight = seedTable.getRowHeight();
			// The viewport shows 20 rows plus 5 pixels; with 16-pixel rows that is 325.
			size.setSize(size.getWidth(), rowHeight * 20 + 5);
			seedTable.setPreferredScrollableViewportSize(size);
			seedTable.getTableHeader().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent evt) {
					JTableHeader source = (JTableHeader) evt.getSource();
					int column = source.columnAtPoint(evt.getPoint());
					// A header click toggles sorting on the column under the pointer.
					getSeedModel().toggleSortColumn(column);
				}
			});
			seedTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent evt) {
					if (evt.getClickCount() == 2) {
						int row = seedTable.rowAtPoint(evt.getPoint());
						TreePath tp = seedTable.getPathForRow(row);
						if (tp.getLastPathComponent() instanceof CrawlSeed) {
							CrawlSeed crawledSeed = (CrawlSeed) tp.getLastPathComponent();
							getSeedInputField().setText(crawledSeed.getDomain());
						} else if (tp.getLastPathComponent() instanceof SeedStart) {
							SeedStart cs = (SeedStart) tp.getLastPathComponent();
							// Path index 0 is the root, so index 1 is the seed that owns this
							// start. The input becomes domain/location, for example
							// "example.org/news".
							CrawlSeed crawledSeed = (CrawlSeed) tp.getPathComponent(1);
							getSeedInputField().setText(crawledSeed.getDomain() + "/"	+ cs.getLocation());
						}
						if (getStopButton().isEnabled()) {
							getStopButton().doClick();
						}
						// If a crawl was running, go is still disabled, so the new crawl waits in
						// goPending until the -99 status; otherwise it starts now.
						if (!getGoButton().isEnabled()) {
							goPending = true;
						} else {
							getGoButton().doClick();
						}
					}
				}
			});
			seedTable.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					// Tells the Controller whether a seed session is active, following the table's
					// focus.
					Controller.setInSession(true);
				}

				public void focusLost(FocusEvent e) {
					Controller.setInSession(false);
				}
			});
			seedTable.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(final KeyEvent ke) {
					// O crawls and V opens the browser. I, S, Z, B and G set a rating and move to
					// the next row. Digits 1 to 9 set the crawl interval to that many days and 0
					// sets 10. Q, W, E, R and T set 30, 90, 180, 365 and 1095 days.
					switch (ke.getKeyCode()) {
					case KeyEvent.VK_O:
						if (getGoButton().isEnabled()) {
							getGoButton().doClick();
						}
						break;
					case KeyEvent.VK_V:
						CrawlerPanel.this.getBrowserButton().doClick();
						break;
					case KeyEvent.VK_I:
						applyToSelectedRows(Column.CATEGORY, invalidRatingText,
								true);
						break;
					case KeyEvent.VK_S:
						applyToSelectedRows(Column.CATEGORY, whiteRatingText,
								true);
						break;
					case KeyEvent.VK_Z:
						applyToSelectedRows(Column.CATEGORY, indecentRatingText,
								true);
						break;
					case KeyEvent.VK_M:
						// M and N set the interval to 10000 and move the next crawl date 10000
						// days ahead; M also sets the grey rating and moves to the next row.
						applyToSelectedRows(Column.CRAWL_INTERVAL, "10000", false, true);
						applyToSelectedRows(Column.CATEGORY, greyRatingText,
								true);
						break;
					case KeyEvent.VK_N:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "10000", false, true);
						break;
					case KeyEvent.VK_B:
						applyToSelectedRows(Column.CATEGORY, deviantRatingText,
								true);
						break;
					case KeyEvent.VK_G:

						applyToSelectedRows(Column.CATEGORY, gameRatingText,
								true);
						break;
					case KeyEvent.VK_1:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "1", false);
						break;
					case KeyEvent.VK_2:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "2", false);
						break;
					case KeyEvent.VK_3:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "3", false);
						break;
					case KeyEvent.VK_4:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "4", false);
						break;
					case KeyEvent.VK_5:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "5", false);
						break;
					case KeyEvent.VK_6:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "6", false);
						break;
					case KeyEvent.VK_7:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "7", false);
						break;
					case KeyEvent.VK_8:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "8", false);
						break;
					case KeyEvent.VK_9:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "9", false);
						break;
					case KeyEvent.VK_0:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "10", false);
						break;
					case KeyEvent.VK_Q:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "30", false);
						break;
					case KeyEvent.VK_W:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "90", false);
						break;
					case KeyEvent.VK_R:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "365", false);
						break;
					case KeyEvent.VK_E:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "180", false);
						break;
					case KeyEvent.VK_T:
						applyToSelectedRows(Column.CRAWL_INTERVAL, "1095", false);
						break;
					}
					// Focus is requested again after every key, including keys without a shortcut.
					getSeedTable().requestFocus();
				}
			});
			seedTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent le) {
					ListSelectionModel selectionModel = (ListSelectionModel) le.getSource();
					// Only the final selection event is handled, not the intermediate ones sent
					// while the selection is being dragged.
					if (le.getValueIsAdjusting()) {

					} else {
						if (!selectionModel.isSelectionEmpty()) {
							int minIndex = selectionModel.getMinSelectionIndex();
							int maxIndex = selectionModel.getMaxSelectionIndex();
							TreePath tp = null;
							// A single row fills the input with its address, as a double-click
							// does, and keeps the plain commit label. Several rows clear the input
							// and show the selected-rows label, which matches commitChanges
							// limiting itself to the selection when two or more paths are
							// selected.
							if (minIndex == maxIndex) {
								tp = seedTable.getPathForRow(minIndex);
								if (tp.getLastPathComponent() instanceof CrawlSeed) {
									CrawlSeed crawledSeed = (CrawlSeed)tp.getLastPathComponent();
									getSeedInputField().setText(crawledSeed.getDomain());
								} else if (tp.getLastPathComponent() instanceof SeedStart) {
									SeedStart cs = (SeedStart)tp.getLastPathComponent();
									CrawlSeed crawledSeed = (CrawlSeed)tp.getPathComponent(1);
									getSeedInputField().setText(crawledSeed.getDomain() + "/" + cs.getLocation());
								}
								getCommitButton().setText(commitChangesText);
							} else {
								getSeedInputField().setText("");
								getCommitButton().setText(commitSelectedRowsText);
							}
						} else {
							getCommitButton().setText(commitChangesText);
						}
					}
				}
			});

			// Allows the multi-row selections that commitChanges and the shortcut keys act on.
			seedTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			seedTable.setDefaultEditor(Integer.class, new IntegerCellEditor(0, 366));
		
			List<String> editableRatings = new ArrayList<String>(7);
			editableRatings.add(greyRatingText);
			editableRatings.add(whiteRatingText);
			editableRatings.add(blackRatingText);
			editableRatings.add(invalidRatingText);
			editableRatings.add(indecentRatingText);
			editableRatings.add(deviantRatingText);
			editableRatings.add(gameRatingText);
			// The category column is edited through a combo box of the seven rating texts, the
			// same values the shortcuts write.
			ComboCellEditor e = new ComboCellEditor(editableRatings.toArray(new String[7]));
			seedTable.getColumnModel().getColumn(Column.CATEGORY.getIndex()).setCellEditor(e);
			seedTable.getColumnModel().getColumn(Column.NEXT_CRAWL_DATE.getIndex()).setCellEditor(new JDateChooserCellEditor());
			// -1 highlights every column of a matching row
			seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("New"), Column.LIFE_CYCLE_STATE.getIndex(), -1),
						seedTable.getBackground(), colorGreen));
			// These highlighters, like the one before them, test the life-cycle column for a state
			// word and color the whole row's text. New, Modified, Unchanged, Deleting, Certified
			// and Unqueried each get their own foreground, and the background stays the table's
			// own.
			seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Modified"), Column.LIFE_CYCLE_STATE.getIndex(), -1),
					seedTable.getBackground(), colorBlue));
			seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Unchanged"), Column.LIFE_CYCLE_STATE.getIndex(), -1),
					seedTable.getBackground(), seedTable.getForeground()));
			seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Deleting"), Column.LIFE_CYCLE_STATE.getIndex(), -1),
						seedTable.getBackground(), colorRed));
			seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Certified"), Column.LIFE_CYCLE_STATE.getIndex(), -1),
					seedTable.getBackground(), colorBrown));
			seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Unqueried"), Column.LIFE_CYCLE_STATE.getIndex(), -1),
					seedTable.getBackground(), colorDarkBrown));


			// The URL and next-crawl-date columns get preferred and minimum widths of 150 and 100
			// pixels.
			seedTable.getColumnModel().getColumn(Column.URL.getIndex()).setWidth(150);
			seedTable.getColumnModel().getColumn(Column.URL.getIndex()).setPreferredWidth(150);
			seedTable.getColumnModel().getColumn(Column.URL.getIndex()).setMinWidth(150);


			seedTable.getColumnModel().getColumn(Column.NEXT_CRAWL_DATE.getIndex()).setWidth(100);
			seedTable.getColumnModel().getColumn(Column.NEXT_CRAWL_DATE.getIndex()).setPreferredWidth(100);
			seedTable.getColumnModel().getColumn(Column.NEXT_CRAWL_DATE.getIndex()).setMinWidth(100);

			// The life-cycle column is squeezed to zero width, which hides it while its values
			// stay available to the highlighters.
			seedTable.getColumnModel().getColumn(Column.LIFE_CYCLE_STATE.getIndex()).setWidth(0);
			seedTable.getColumnModel().getColumn(Column.LIFE_CYCLE_STATE.getIndex()).setPreferredWidth(0);
			seedTable.getColumnModel().getColumn(Column.LIFE_CYCLE_STATE.getIndex()).setMinWidth(0);
			seedTable.getColumnModel().getColumn(Column.LIFE_CYCLE_STATE.getIndex()).setMaxWidth(0);
		}

		return seedTable;
	}

	/**
	 * Cell editor backed by a combo box of fixed choices; the item selected in the combo becomes
	 * the cell's value.
	 */
	public class ComboCellEditor extends DefaultCellEditor {
		/**
		 * The suppression covers the raw JComboBox built from the array.
		 */
		@SuppressWarnings("unchecked")
		public ComboCellEditor(final String[] items) {
			super(new JComboBox(items));
		}
	}
}
