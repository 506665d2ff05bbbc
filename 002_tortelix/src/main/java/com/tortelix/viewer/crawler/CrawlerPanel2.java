/*
 * Builds a panel that turns the links found on a crawled page into a tree table of crawl seeds,
 * which the user rates, schedules and commits. Event-bus messages drive it: a crawl-start event
 * records the seed whose category applies and empties the table. Each located HTTP link is reduced
 * to its domain, added to the model and, for a domain not yet listed, looked up with a request
 * tagged "LNK". Lookup replies carrying that tag add the stored seed, or a fresh one, and enable
 * the buttons. Keys and editors change selected rows, and committing sends seeds in batches of 50
 * as categorization events.
 */
package com.tortelix.viewer.crawler;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.BrowserLauncher;
import com.tortelix.common.ButtonBar;
import com.tortelix.common.ConfigException;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.common.UrlPartsParser;
import com.tortelix.crawl.events.CrawlStatusEvent;
import com.tortelix.crawler.events.LinkLocatedEvent;
import com.tortelix.events.AppEvent;
import com.tortelix.eventbus.EventListener;
import com.tortelix.eventbus.EventBus;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.SeedCategorizationRequest;
import com.tortelix.protocol.requests.SeedLookupParameters;
import com.tortelix.protocol.responses.CrawlSeed;
import com.tortelix.protocol.responses.SeedStart;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.events.CategorizeSeedEvent;
import com.tortelix.viewer.events.ClearAllEvent;
import com.tortelix.viewer.events.CrawlSeedRetrievedEvent;
import com.tortelix.viewer.events.CrawlStartedEvent;
import com.tortelix.viewer.events.CrawlerCategorySelectedEvent;
import com.tortelix.viewer.events.LookupSeedEvent;
import com.tortelix.viewer.events.SeedCategorizedEvent;
import com.toedter.calendar.JDateChooserCellEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreePath;

import org.apache.commons.resources.Messages;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.PatternPredicate;

import web.page.links.LocatedLink;

/**
 * Create new crawl entries from the links located on a web page and let
 * the user categorize them.
 *
 */
public class CrawlerPanel2 extends JPanel implements EventListener {

    /**
     * Shared message bundle from which every label and dialog text in this class is read.
     */
    private static Messages messages =
        ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
    /**
     * The commit button switches between these two labels depending on how many tree rows are
     * selected.
     */
    private static final String commitLinksLabel = messages.getMessage("CrawlerPanel.button.commitLinks.text");
    private static final String commitSelectedLabel = messages.getMessage("CrawlerPanel.button.commitSelected.text");
    private static final String externalsTitle = messages.getMessage("CrawlerPanel.externals.title");
    /**
     * The seven rating labels serve three purposes: cell values written by the shortcut keys,
     * choices in the category combo box, and the order of that combo box.
     */
    private static final String greyRatingLabel = messages.getMessage("CrawlerPanel.rating.grey.text");
    private static final String whiteRatingLabel = messages.getMessage("CrawlerPanel.rating.white.text");
    private static final String blackRatingLabel = messages.getMessage("CrawlerPanel.rating.black.text");
    private static final String invalidRatingLabel = messages.getMessage("CrawlerPanel.rating.invalid.text");
    private static final String indecentRatingLabel = messages.getMessage("CrawlerPanel.rating.indecent.text");
    private static final String deviantRatingLabel = messages.getMessage("CrawlerPanel.rating.deviant.text");
    private static final String gameRatingLabel = messages.getMessage("CrawlerPanel.rating.game.text");
    
    /**
     * Requester tag put on seed lookups fired from handleLinkFound, so processEvent can pick out
     * the replies meant for this panel.
     */
    private static final String linkEventType = "LNK";

    private static final Color greyBackground = new Color(239, 239, 239);
    private static final Color lightBlue = new Color(126, 205, 251);
    /**
     * Foreground colours for rows, chosen by the text in the hidden life-cycle state column.
     */
    private static final Color greenHighlight = new Color(34, 139, 34);
    private static final Color navyHighlight = new Color(31, 43, 162);
    private static final Color darkRedHighlight = new Color(148, 5, 5);
    private static final Color slateHighlight = new Color(119, 136, 153);
    private static final Color khakiHighlight = new Color(150, 135, 85);
    private static final Color yellowHighlight = new Color(255, 243,  50);
    
    private JButton commitButton;
    private JButton browserButton;
    private JXTreeTable seedTable;
    private CrawlSeedTableModel tableModel;
    private JScrollPane scrollPane;
    private ButtonBar buttonBar;
    /**
     * Seed of the current crawl, stored by CrawlStartedEvent; new seeds take its category id, and
     * every categorization request carries it.
     */
    private CrawlSeed categorySeed;

    /**
     * Components are built before the listeners are registered. After that, events arriving under
     * any of the six names are routed to processEvent.
     */
    public CrawlerPanel2() {
        initComponents();
        EventBus.getInstance().addListener("CrawlerLocatedLinksEvent", this);
        EventBus.getInstance().addListener("CrawlSeedRetrievedEvent", this);
        EventBus.getInstance().addListener("CrawlStartedEvent", this);
        EventBus.getInstance().addListener("SeedCategorizedEvent", this);
        EventBus.getInstance().addListener("ClearAllEvent", this);
        EventBus.getInstance().addListener("CrawlerCategorySelectedEvent", this);
    }

    /**
     * Lays out a 14-column form: a titled separator row, a row holding the two buttons, and a row
     * for the table. The whole form is then wrapped in a scroll pane.
     */
    protected void  initComponents() {
        FormLayout layout = new FormLayout(
            "2dlu, 9dlu, right:pref, 2dlu, pref:grow, 2dlu, pref, 2dlu, pref:grow, 2dlu, pref, 2dlu, pref, 2dlu",
            "");

        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();
        builder.appendRow("2dlu");
        JComponent separator = null;
        builder.appendRow("pref");
        // The separator starts at column 3 and spans 12 columns, reaching the last 2dlu column.
        separator = builder.addSeparator(externalsTitle, cc.rcw( builder.getRow(), 3, 12));
        // The button bar has to exist before the next lines run, because getCommitButton,
        // getBrowserButton and getScrollPane each add their component through getButtonBar, which
        // never creates one.
        builder.add(createButtonBar(separator, true), cc.rc(builder.getRow(), 2));
        builder.nextLine();
        builder.appendRow("top:pref");
        // Commit goes in column 11 and the browser button in column 13, both pref-sized columns at
        // the right.
        builder.add(getCommitButton(), cc.rc(builder.getRow(), 11));
        builder.add(getBrowserButton(), cc.rc(builder.getRow(), 13));
        builder.nextLine();
        builder.appendRow("top:pref");
        // The table's scroll pane spans columns 3 through 13 (width 11).
        builder.add(getScrollPane(), cc.rcw(builder.getRow(), 3, 11));

        setLayout(new BorderLayout());
        add(new JScrollPane(builder.getPanel(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
        // Only the preferred width is replaced, with 400; the layout-computed height is kept, and
        // the same size also becomes the minimum.
        Dimension pSize = getPreferredSize();
        pSize.width = 400;
        setPreferredSize(pSize);
        setMinimumSize(pSize);
    }

    /**
     * Returns null until createButtonBar has run.
     */
    private ButtonBar getButtonBar() {
        return buttonBar;
    }

    /**
     * Created only on the first call; later calls return the same bar and ignore their arguments.
     */
    private ButtonBar createButtonBar(JComponent comp, boolean rightJustify) {
        if (buttonBar == null) {
            buttonBar = new ButtonBar(comp, rightJustify);
        }
        return buttonBar;
    }

    /**
     * Lazily wraps the seed table with a horizontal scroll bar that is always shown, and registers
     * the pane with the button bar.
     */
    private JScrollPane getScrollPane() {
        if (scrollPane == null) {
            scrollPane = new JScrollPane(getSeedTable(),
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            getButtonBar().add(scrollPane);
        }
        return scrollPane;
    }

    /**
     * Create the JXTreeTable used to display the tree of results.
     **/
    @SuppressWarnings("serial")
    private JXTreeTable getSeedTable() {
        if (seedTable == null) {
            seedTable = new JXTreeTable(getTableModel());
            // With automatic column creation off, the editors, highlighters and widths set below
            // stay in place when the model's structure changes.
            seedTable.setAutoCreateColumnsFromModel(false);
            seedTable.setColumnSelectionAllowed(false);
            seedTable.setRowSelectionAllowed(true);

            // Preferred viewport height shows 20 rows
            Dimension viewSize = seedTable.getPreferredScrollableViewportSize();
            int rowHeight = seedTable.getRowHeight();
            // The preferred viewport height fits 20 rows plus 5 pixels; with a row height of 16
            // this comes to 20 * 16 + 5 = 325.
            viewSize.setSize(viewSize.getWidth(), 20 * rowHeight + 5);
            seedTable.setPreferredScrollableViewportSize(viewSize);
            // With no selection or several selected rows, the commit button shows the "commit
            // selected" label; with exactly one row selected it shows the "commit links" label.
            seedTable.addTreeSelectionListener(new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent event) {
                        TreePath[] paths = getSeedTable().getTreeSelectionModel().getSelectionPaths();
                        if (paths == null || paths.length != 1) {
                            getCommitButton().setText(commitSelectedLabel);
                        }
                        else {
                            getCommitButton().setText(commitLinksLabel);
                        }
                    }
                });

            // The header column under the click is passed to the model, which flips the sort order
            // of that column.
            seedTable.getTableHeader().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    /* Toggle sort order for the chosen column */
                    int columnIndex =
                        ((JTableHeader) event.getSource()).columnAtPoint(event.getPoint());
                    getTableModel().toggleSortColumn(columnIndex);
                }
            });
            // Double-click handling duplicates the browser button action: it acts only when
            // exactly one tree path is selected and opens that seed's URL.
            seedTable.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    if (event.getClickCount() == 2) {
                        // Take selected seed and open it up in a web browser
                        TreePath[] paths = getSeedTable().getTreeSelectionModel().getSelectionPaths();
                        if (paths != null && paths.length == 1) {
                            String selectedUrl = null;

                            if (paths[0].getLastPathComponent() instanceof CrawlSeed) {
                                CrawlSeed seed = (CrawlSeed) paths[0].getLastPathComponent();
                                selectedUrl = seed.getDomain();
                            }
                            else if (paths[0].getLastPathComponent() instanceof SeedStart) {
                                CrawlSeed parentSeed = (CrawlSeed) paths[0].getPathComponent(1);
                                SeedStart start = (SeedStart) paths[0].getLastPathComponent();
                                selectedUrl = parentSeed.getDomain() + "/" + start.getLocation();
                            }

                            if (selectedUrl != null) {
                                BrowserLauncher.open(withHttpPrefix(selectedUrl));
                            }
                        }
                    }
                }
            });
            seedTable.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent event) {
                    switch (event.getKeyCode()) {
                    case KeyEvent.VK_1:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "1", false);
                        break;
                    case KeyEvent.VK_2:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "2", false);
                        break;
                    case KeyEvent.VK_3:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "3", false);
                        break;
                    case KeyEvent.VK_4:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "4", false);
                        break;
                    case KeyEvent.VK_5:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "5", false);
                        break;
                    case KeyEvent.VK_6:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "6", false);
                        break;
                    case KeyEvent.VK_7:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "7", false);
                        break;
                    case KeyEvent.VK_8:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "8", false);
                        break;
                    case KeyEvent.VK_9:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "9", false);
                        break;
                    case KeyEvent.VK_0:
                        // Key 0 stands for ten days rather than zero.
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "10", false);
                        break;
                    case KeyEvent.VK_Q:
                        // Q, W, E, R and T give intervals of 30, 90, 180, 365 and 1095 days.
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "30", false);
                        break;
                    case KeyEvent.VK_W:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "90", false);
                        break;
                    case KeyEvent.VK_E:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "180", false);
                        break;
                    case KeyEvent.VK_R:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "365", false);
                        break;
                    case KeyEvent.VK_T:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "1095", false);
                        break;
                    case KeyEvent.VK_N:
                        // N writes an interval of 10000 days and also sets the next crawl date to
                        // today plus 10000 days.
                        applyToSelectedRowsWithDate(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "10000", false, true);
                        break;
                    case KeyEvent.VK_X:
                        // Category keys pass advance=true, so with a single row selected the
                        // selection moves down one row after the change.
                        applyToSelectedRows(CrawlSeedTableModel.Column.CATEGORY, blackRatingLabel, true);
                        break;
                    case KeyEvent.VK_S:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CATEGORY, whiteRatingLabel, true);
                        break;
                    case KeyEvent.VK_Z:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CATEGORY, indecentRatingLabel, true);
                        break;
                    case KeyEvent.VK_B:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CATEGORY, deviantRatingLabel, true);
                        break;
                    case KeyEvent.VK_G:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CATEGORY, gameRatingLabel, true);
                        break;
                    case KeyEvent.VK_I:
                        applyToSelectedRows(CrawlSeedTableModel.Column.CATEGORY, invalidRatingLabel, true);
                        break;
                    case KeyEvent.VK_M:
                        // M first pushes the interval and next crawl date out by 10000 days, then
                        // applies the grey rating and moves to the next row.
                        applyToSelectedRowsWithDate(CrawlSeedTableModel.Column.CRAWL_INTERVAL, "10000", false, true);
                        applyToSelectedRows(CrawlSeedTableModel.Column.CATEGORY, greyRatingLabel, true);
                        break;
                    case KeyEvent.VK_V:
                        // V has the same effect as clicking the browser button, including its
                        // single-selection rule.
                        getBrowserButton().doClick();
                        break;
                    }
                    // Focus returns to the table after every key release, handled or not.
                    getSeedTable().requestFocus();
                }
            });
            // Tells the controller whether the user is working in this table, based on whether the
            // table holds keyboard focus.
            seedTable.addFocusListener(new FocusListener() {
                public void  focusGained(FocusEvent fe) {
                    Controller.setInSession(true);
                }

                public void focusLost(FocusEvent event) {
                    Controller.setInSession(false);
                }
            });
            // The category editor lists the ratings in this order: grey, white, black, invalid,
            // indecent, deviant, game.
            List<String> l = new ArrayList<String>(5);
            l.add(greyRatingLabel);
            l.add(whiteRatingLabel);
            l.add(blackRatingLabel);
            l.add(invalidRatingLabel);
            l.add(indecentRatingLabel);
            l.add(deviantRatingLabel);
            l.add(gameRatingLabel);
            String[] categories = new String[7];
            // toArray fills the seven-element array in place, since the list holds exactly seven
            // labels.
            CategoryCellEditor categoryCellEditor = new CategoryCellEditor(l.toArray(categories));
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.CATEGORY.getIndex()).setCellEditor(categoryCellEditor);
            // Next crawl date cells are edited with a date chooser.
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.NEXT_CRAWL_DATE.getIndex()).setCellEditor(
                new JDateChooserCellEditor());
            // Each highlighter tests the life-cycle state column against its pattern and, with -1
            // as the highlight column, colours the text of the whole row. Unchanged rows keep the
            // table's normal foreground.
            seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("New"),
                    CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex(), -1), seedTable.getBackground(), greenHighlight));
            seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Modified"),
                    CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex(), -1), seedTable.getBackground(), navyHighlight));
            seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Unchanged"),
                    CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex(), -1), seedTable.getBackground(), seedTable.getForeground()));
            seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Deleted"),
                    CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex(), -1), seedTable.getBackground(), slateHighlight));
            seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Deleting"),
                    CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex(), -1), seedTable.getBackground(), darkRedHighlight));
            seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Certified"),
                    CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex(), -1), seedTable.getBackground(), khakiHighlight));
            seedTable.addHighlighter(new ColorHighlighter(new PatternPredicate(Pattern.compile("Unqueried"),
                    CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex(), -1), seedTable.getBackground(), yellowHighlight));
            // The URL column gets 150 pixels and the next crawl date column gets 100, with those
            // values also serving as their minimum widths.
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.URL.getIndex()).setWidth(150);
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.URL.getIndex()).setPreferredWidth(150);
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.URL.getIndex()).setMinWidth(150);
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.NEXT_CRAWL_DATE.getIndex()).setWidth(100);
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.NEXT_CRAWL_DATE.getIndex()).setPreferredWidth(100);
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.NEXT_CRAWL_DATE.getIndex()).setMinWidth(100);
            // The life-cycle column is squeezed to zero width and made non-resizable. It stays in
            // the column model so the highlighters above can still read it.
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex()).setWidth(0);
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex()).setPreferredWidth(0);
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex()).setMinWidth(0);
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex()).setMaxWidth(0);
            seedTable.getColumnModel().getColumn(CrawlSeedTableModel.Column.LIFE_CYCLE_STATE.getIndex()).setResizable(false);
        }

        return seedTable;
    }

    /**
     * Created on first use; the table, listeners and commit logic all share this single model
     * instance.
     */
    private CrawlSeedTableModel getTableModel() {
        if (tableModel == null) {
            tableModel = new CrawlSeedTableModel();
        }
        return tableModel;
    }

    /**
     * True for any protocol beginning with "http", so both http and https qualify; a null URL
     * gives false.
     */
    private boolean isHttpUrl(URL url) {
        if (url != null) {
            String protocol = url.getProtocol().toLowerCase();
            if (protocol.startsWith("http")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches bus events by concrete type. Located links feed handleLinkFound; lookup replies
     * add rows; categorization results clear rows or mark them queried; crawl start, and
     * clear-all, empty the table.
     */
    public void processEvent(AppEvent event) {
        // Casting to Object first lets this instanceof check compile whatever the declared
        // relation between AppEvent and LinkLocatedEvent.
        if ((Object) event instanceof LinkLocatedEvent) {
            List<LocatedLink> links = ((LinkLocatedEvent) (Object) event).getLinks();
            for (LocatedLink nextLink : links) {
                // Only internal links of HTTP type whose URL protocol starts with http are passed
                // on.
                if (!nextLink.isExternal() && nextLink.getType() == LocatedLink.LinkType.HTTP) {
                    try {
                        URL url = nextLink.getUrl();
                        if (isHttpUrl(url)) {
                            handleLinkFound(url.toExternalForm());
                        }
                    }
                    catch (NullPointerException e) {
                        // A link whose handling throws NullPointerException is reported and
                        // skipped; the remaining links are still processed.
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (event instanceof CrawlStartedEvent) {
            // The seed stored here must be set before any link arrives, because handleLinkFound
            // and addSeedForDomain dereference it.
            categorySeed = ((CrawlStartedEvent) event).getSeed();
            getTableModel().clearSeeds();
        }
        else if (event instanceof CrawlSeedRetrievedEvent) {
            CrawlSeedRetrievedEvent crawlSeedEvent = (CrawlSeedRetrievedEvent) event;
            String requester = crawlSeedEvent.getRequester();
            if (requester != null && requester.equals(linkEventType)) {
                            // Replies to lookups from elsewhere are ignored. A found seed is added
                            // only if it has a non-empty domain; when nothing is found, a local
                            // seed is created for the looked-up URL.
                            if (crawlSeedEvent.isFound()) {
                                // Only add a found seed that has a domain
                                if (crawlSeedEvent.getCrawlSeed() != null && crawlSeedEvent.getCrawlSeed().getDomain() != null &&
                        crawlSeedEvent.getCrawlSeed().getDomain().length() > 0) {
                                    getTableModel().addOrUpdateSeed(crawlSeedEvent.getCrawlSeed());
                                }
                            }
                            else {
                                // The lookup URL is the lowercased domain fired by
                                // handleLinkFound.
                                addSeedForDomain(crawlSeedEvent.getLookupUrl());
                            }
                            // The buttons start disabled and are enabled once any lookup reply for
                            // this panel arrives.
                            getCommitButton().setEnabled(true);
                            getBrowserButton().setEnabled(true);
                        }
        }
        else if (event instanceof SeedCategorizedEvent) {
            SeedCategorizedEvent categorizedEvent = (SeedCategorizedEvent) event;
            // When the whole request is done, the table is emptied only if the event asks for it.
            // A partial reply marks the one domain as queried and records its database id.
            if (categorizedEvent.isAllDone()) {
                if (categorizedEvent.isClearOnReturn()) {
                    getTableModel().clearSeeds();
                }
            }
            else {
                getTableModel().markSeedQueried(categorizedEvent.getDomain(), categorizedEvent.getDatabaseId());
            }
        }
        else if (event instanceof CrawlStartedEvent) {
            getTableModel().clearSeeds();
        }
        else if (event instanceof CrawlerCategorySelectedEvent) {
            // Focus is requested only when the table already has focus and is visible.
            if (getSeedTable().hasFocus()) {
                CrawlerCategorySelectedEvent categoryEvent = (CrawlerCategorySelectedEvent) event;
                // Only bring focus here if the table is visible
                if (getSeedTable().isVisible()) {
                    getSeedTable().requestFocus();
                }
            }
        }
        else if (event instanceof ClearAllEvent) {
            // Clear-all only empties the model and leaves categorySeed unchanged.
            getTableModel().clearSeeds();
        }
    }

    /**
     * Builds a local seed for a domain the lookup did not find. It inherits the crawl seed's
     * category, is marked as queried, and is due for crawling now.
     */
    private void addSeedForDomain(String domain) {
        CrawlSeed localSeed = new CrawlSeed(categorySeed.getCategoryId());
        localSeed.setDomain(domain);
        // Only seeds in the explicit category get a 30-day interval here; other seeds keep
        // whatever interval the CrawlSeed constructor sets.
        if (categorySeed.getCategoryId() == Category.EXPLICIT.getId()) {
            localSeed.setCrawlIntervalDays(30);
        }
        localSeed.hasBeenQueried(true);
        localSeed.setNextCrawlDate(new Date());
        getTableModel().addOrUpdateSeed(localSeed);
    }

    /**
     * Add the HTTP prefix to URLs that need it.
     **/
    private String withHttpPrefix(String url) {
        if (!url.toLowerCase().startsWith("http")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * Disabled until the first lookup reply arrives. When clicked with exactly one row selected,
     * it opens either the seed's domain or the domain plus the start location.
     */
    private JButton getBrowserButton() {
        if (browserButton == null) {
            browserButton = new JButton(messages.getMessage("CrawlerPanel.button.browser.text"));
            browserButton.setEnabled(false);
            browserButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Take selected seed and open it up in a web browser
                    TreePath[] paths = getSeedTable().getTreeSelectionModel().getSelectionPaths();
                    if (paths != null && paths.length == 1) {
                        String selectedUrl = null;

                        if (paths[0].getLastPathComponent() instanceof CrawlSeed) {
                            CrawlSeed seed = (CrawlSeed) paths[0].getLastPathComponent();
                            selectedUrl = seed.getDomain();
                        }
                        else if (paths[0].getLastPathComponent() instanceof SeedStart) {
                            // Path component 1 is the parent seed of the selected start, as in the
                            // double-click handler.
                            CrawlSeed parentSeed = (CrawlSeed) paths[0].getPathComponent(1);
                            SeedStart start = (SeedStart) paths[0].getLastPathComponent();
                            selectedUrl = parentSeed.getDomain() + "/" + start.getLocation();
                        }

                        if (selectedUrl != null) {
                            BrowserLauncher.open(withHttpPrefix(selectedUrl));
                        }
                    }
                }
            });
            browserButton.setMnemonic(KeyEvent.VK_A);
            getButtonBar().add(browserButton);
        }

        return browserButton;
    }

    /**
     * Disabled until the first lookup reply. Its label follows the selection count through the
     * tree selection listener in getSeedTable.
     */
    private JButton getCommitButton() {
        if (commitButton == null) {
            commitButton = new JButton(commitLinksLabel);
            commitButton.setEnabled(false);
            // All checking and batching happens in commitSelectedSeeds, which may stop early and
            // send nothing.
            commitButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Check the category for all of the entries and then send off the seeds
                    // to have them committed to the repository (updated)
                    commitSelectedSeeds();
                }
            });
            commitButton.setMnemonic(KeyEvent.VK_A);
            getButtonBar().add(commitButton);
        }

        return commitButton;
    }

    /**
     * Applies the value without touching the next crawl date.
     */
    private void applyToSelectedRows(CrawlSeedTableModel.Column column, String newValue, boolean advance) {
        applyToSelectedRowsWithDate(column, newValue, advance, false);
    }
    
    /**
     * For all selected rows in the table, change the value indicated
     * by the specified text. Can be used to adjust interval, category,
     * etc.
     *
     * @param newValue New value for the table cell that is affected.
     **/
    private void applyToSelectedRowsWithDate(CrawlSeedTableModel.Column column, String newValue, boolean advance,
        boolean setNextCrawlDate) {
        if (newValue != null) {
            // Selected row indices are view rows; any index at or beyond the model's seed count is
            // skipped. For example, with 5 seeds a selected row 7 is left alone.
            int[] selectedRows = getSeedTable().getSelectedRows();

            for (int nextRow : selectedRows) {
                if (nextRow < getTableModel().getSeedCount()) {
                    getSeedTable().setValueAt(newValue, nextRow, column.getIndex());
                    if (setNextCrawlDate) {
                        try {
                            // Only numeric values can set a date, so an interval of "10000" moves
                            // the next crawl date to the current time plus 10000 days. A category
                            // label fails to parse here and the date is left unchanged.
                            int crawlInterval = Integer.parseInt(newValue);
                            Calendar dateHelper = Calendar.getInstance();
                            dateHelper.setTimeInMillis((new Date()).getTime());
                            dateHelper.add(Calendar.DAY_OF_MONTH, crawlInterval);
                            getSeedTable().setValueAt(dateHelper.getTime(), nextRow,
                                CrawlSeedTableModel.Column.NEXT_CRAWL_DATE.getIndex());
                        } catch (NumberFormatException ex) {
                            // Ignore
                        }
                    }
                }
            }
            // If requested, advance to next row
            if (advance) {
                // When advancing from a single row, the selection over every seed row is cleared
                // and the next row is selected. With 5 seeds, row 2 moves to row 3, but row 4 ends
                // with nothing selected. A multi-row selection stays as it is.
                if (selectedRows.length == 1) {
                    getSeedTable().removeRowSelectionInterval(0, getTableModel().getSeedCount() - 1);
                    if (selectedRows[0] < getTableModel().getSeedCount() - 1) {
                        getSeedTable().setRowSelectionInterval(selectedRows[0] + 1, selectedRows[0] + 1);
                    }
                }
                getSeedTable().requestFocus();
            }
            else if (selectedRows.length == 1) {
                // Without advance, a single selected row is selected again unless it is the last
                // seed row.
                if (selectedRows[0] < getTableModel().getSeedCount() - 1) {
                    getSeedTable().setRowSelectionInterval(selectedRows[0], selectedRows[0]);
                }
            }
        }
    }

    /**
     * Send the selected seeds (or all seeds, when fewer than two are selected)
     * for categorization in batches of 50. Stops if a selected valid seed
     * has no category.
     **/
    private void commitSelectedSeeds() {
        // Get list of selected seeds
        TreePath[] paths = getSeedTable().getTreeSelectionModel().getSelectionPaths();
        // Set when a selected seed lacks a category; in that case no request is sent at all.
        boolean removeFlag = false;
        List<CrawlSeed> selectedSeeds = null;
        // Checking and date-setting apply only when two or more rows are selected. With zero or
        // one selected, every seed in the model is sent, with no category check.
        if (paths != null && paths.length > 1) {
            selectedSeeds = new ArrayList<CrawlSeed>(paths.length);
            // Make sure that all selected entries have a definite category
            for (int x = 0; x < paths.length; x++) {
                if (paths[x].getLastPathComponent() instanceof CrawlSeed) {
                    CrawlSeed nextSeed = (CrawlSeed) paths[x].getLastPathComponent();
                    // A valid seed with no new classification stops the loop. The user sees a
                    // dialog, and that seed's row becomes the only selection. Seeds gathered
                    // before it are discarded.
                    if (nextSeed.isValid() && nextSeed.getNewClassification() == null) {
                        JOptionPane.showMessageDialog(this, messages.getMessage("CrawlerPanel.error.noCategorySpecified",
                                nextSeed.getDomain()));
                        removeFlag = true;
                        // The row is found from the two-step path of root name and seed.
                        int rowIndex = getSeedTable().getRowForPath(
                            new TreePath(new Object[] {getTableModel().getRootName(), nextSeed}));
                        getSeedTable().setRowSelectionInterval(rowIndex, rowIndex);
                        break;
                    }
                    else {
                        // Set the next crawl date of new seeds from their crawl interval
                        if (nextSeed.isNew()) {
                            // A new seed's next crawl date becomes now plus its interval; for
                            // example, 30 days from today for a 30-day interval.
                            Calendar helper = Calendar.getInstance();
                            helper.setTime(new Date());
                            helper.add(Calendar.DAY_OF_MONTH, nextSeed.getCrawlIntervalDays());
                            nextSeed.setNextCrawlDate(helper.getTime());
                        }
                        selectedSeeds.add(nextSeed);
                    }
                }
            }
        }
        // Selected paths that are all starts, not seeds, leave the list empty; the code then falls
        // back to every seed in the model.
        if (!removeFlag) {
            if (selectedSeeds == null || selectedSeeds.size() == 0) {
                selectedSeeds = getTableModel().getSeeds();
            }
            int rowIndex = 0;
            // Splits the list into requests of at most 50 seeds; 120 seeds become three events of
            // 50, 50 and 20. Each request carries categorySeed.
            while (rowIndex < selectedSeeds.size()) {
                List<CrawlSeed> chunk = new ArrayList<CrawlSeed>(50);
                int chunkCount = 0;
                while (chunkCount < 50 && rowIndex < selectedSeeds.size()) {
                    chunk.add(selectedSeeds.get(rowIndex));
                    ++chunkCount;
                    ++rowIndex;
                }
                if (chunk.size() > 0) {
                    SeedCategorizationRequest request = new SeedCategorizationRequest(categorySeed, chunk);
                    EventBus.getInstance().fireEvent(new CategorizeSeedEvent(request));
                }
            }
        }
    }

    /**
     * Parse the domain of a located link and add the link to the table model,
     * requesting a lookup of the seed when its domain is not listed yet.
     **/
    private void handleLinkFound(String link) {
        // Check for domain by parsing URL parts and adding new seed based on them
        if (link.length() > 0) {
            // Ignores empty links. Parses the domain, lowercased, and under the model's lock adds
            // the link as a seed entry. Only a domain not yet in the model triggers a lookup,
            // whose reply returns through processEvent.
            UrlPartsParser parser = new UrlPartsParser(link);
            try {
                parser.parseParts();
                String localDomain = parser.getDomain().toLowerCase();
                // The check for the domain and the addition happen under the model's monitor, so
                // the check-then-add sequence runs as one step with respect to other code that
                // locks the same model.
                synchronized (getTableModel()) {
                    if (getTableModel().findSeedByDomain(localDomain) == null) {
                        // A link on the crawl seed's own domain, when that seed is not new, adds
                        // the crawl seed itself instead of firing a lookup.
                        if (!categorySeed.isNew() && categorySeed.getDomain().toLowerCase().equals(localDomain)) {
                            getTableModel().addOrUpdateSeed(categorySeed);
                        }
                        else {
                            // The lookup is tagged "LNK" so its CrawlSeedRetrievedEvent reply is
                            // accepted by processEvent.
                            EventBus.getInstance().fireEvent(new LookupSeedEvent(
                                new SeedLookupParameters(localDomain, linkEventType, true)));
                            getTableModel().addSeedFromUrl(link);
                        }
                    }
                    else if (!categorySeed.getDomain().equals(localDomain)) {
                        // A domain already in the model gets the link added with no new lookup,
                        // unless the domain matches the crawl seed's domain exactly
                        // (case-sensitive).
                        getTableModel().addSeedFromUrl(link);
                    }
                }
            }
            catch (ConfigException e) {
                // A parse failure is reported as a crawl status message with 0 as its numeric
                // argument, and the link is dropped.
                EventBus.getInstance().fireEvent(new CrawlStatusEvent(e.getMessage(), 0));
            }
        }
    }

    @SuppressWarnings("serial")
    public class CategoryCellEditor extends DefaultCellEditor {
        /**
         * The editor is a combo box of the rating labels, so a category cell can only be set to
         * one of them through editing.
         */
        public CategoryCellEditor(String[] ratings) {
            super(new JComboBox(ratings));
        }
    }
}
