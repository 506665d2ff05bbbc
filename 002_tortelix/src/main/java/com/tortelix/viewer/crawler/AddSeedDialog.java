/*
 * Modal form for adding one crawl seed for a given domain: the user picks a rating, a next crawl
 * date and an interval in days, then adds or cancels. The constructor lays out the rating box, the
 * date chooser and the interval field in a GridBagLayout. It then binds Escape, Enter and four
 * letter keys on the root pane so they work wherever focus sits. Buttons reach handleCommand
 * through actionPerformed, and the keys call it directly. On "add" it validates the input, builds
 * a CrawlSeed and fires a CategorizeSeedEvent carrying it on the EventBus; a failed check shows a
 * message and keeps the dialog open, and any other outcome hides and disposes it.
 */
package com.tortelix.viewer.crawler;

import com.tortelix.common.ResourcesSingleton;
import com.tortelix.common.RadioGroupBox;
import com.tortelix.protocol.requests.SeedCategorizationRequest;
import com.tortelix.protocol.responses.CrawlSeed;
import com.tortelix.protocol.responses.CrawlSeed.E_SITE_CLASSIFICATION;
import com.tortelix.viewer.events.CategorizeSeedEvent;
import com.tortelix.eventbus.EventBus;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import org.apache.commons.resources.Messages;

public class AddSeedDialog extends JDialog implements ActionListener {

    /**
     * Declared before the static label strings below, because static fields initialise in textual
     * order and those lines call messages.getMessage.
     */
    private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
    /**
     * Domain the seed is created for; set once by the constructor and copied into the CrawlSeed
     * that handleCommand sends.
     */
    private String domain;
    
    private JButton cancelButton;
    private JButton addButton;
    private JLabel categoryLabel;
    private JLabel intervalLabel;
    private JTextField intervalField;
    private JLabel nextCrawlLabel;
    private JDateChooser dateChooser;
    private RadioGroupBox groupBox;
    /**
     * Keeps the four rating buttons mutually exclusive; handleCommand reads the chosen rating from
     * the action command of its selection.
     */
    private ButtonGroup ratingGroup = new ButtonGroup();
    private JRadioButton whiteButton;
    private JRadioButton greyButton;
    private JRadioButton blackButton;
    private JRadioButton gameButton;
    private static final String greyLabel = messages.getMessage("CrawlerPanel.rating.grey.text");
    private static final String whiteLabel = messages.getMessage("CrawlerPanel.rating.white.text");
    private static final String blackLabel = messages.getMessage("CrawlerPanel.rating.black.text");
    private static final String gameLabel = messages.getMessage("CrawlerPanel.rating.game.text");
    
    
    /**
     * mainPanel is used only to centre the dialog on screen; domain also appears in the title
     * through the message pattern.
     */
    public AddSeedDialog(JPanel mainPanel, String domain) {
	    setTitle(messages.getMessage("CrawlerPanel.title.addPanel", domain));
	    setModal(true);
	    this.domain = domain;
	    setSize(new Dimension(600, 400));
	    this.setLayout(new BorderLayout());
	    
	    JPanel formPanel = new JPanel();
	    GridBagLayout gbl = new GridBagLayout();
	    formPanel.setLayout(gbl);
	    // The rating box gets an empty label so that addRow still puts it in the second cell and
	    // ends the row with REMAINDER, lining it up with the labelled rows below.
	    addRow(formPanel, new JLabel(), getRatingPanel(), gbl);
	    addRow(formPanel, getNextCrawlLabel(), getDateChooser(), gbl);
	    addRow(formPanel, getIntervalLabel(), getIntervalField(), gbl);
	    // These constraints keep the default width of one cell, and so do the unlabelled rows
	    // added next, so the two spacers and the add and cancel buttons follow each other on one
	    // last row.
	    GridBagConstraints constraints = new GridBagConstraints();
	    constraints.weightx = 1.0;
	    constraints.fill = GridBagConstraints.BOTH;
	    addSpacer(formPanel, gbl, constraints);
	    addSpacer(formPanel, gbl, constraints);
	    addLabeledRow(formPanel, null, getAddButton(), gbl, false);
	    addLabeledRow(formPanel, null, getCancelButton(), gbl, false);
	    
	    this.add(formPanel, BorderLayout.CENTER);
	    // Empty panels on the four borders give the form a margin inside the dialog.
	    this.add(new JPanel(), BorderLayout.EAST);
	    this.add(new JPanel(), BorderLayout.NORTH);
	    this.add(new JPanel(), BorderLayout.WEST);
	    this.add(new JPanel(), BorderLayout.SOUTH);
	    // pack sizes the dialog to the preferred sizes of its components, replacing the 600 by 400
	    // set above.
	    this.pack();
	    this.setLocationRelativeTo(mainPanel);

	    // Bindings go on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so they fire
	    // whichever child has focus, as long as that child does not consume the key itself.
	    ActionMap actions = getRootPane().getActionMap();
	    InputMap inputs = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

	    // A fresh Object is the key linking the input map to the action map, so it cannot clash
	    // with any action name already bound there.
	    Object escName = new Object();
	    KeyStroke escKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	    AbstractAction escAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent arg0) {
	            // "close" is not "add", so handleCommand only hides and disposes the dialog
	            // without sending anything.
	            handleCommand("close");
	        }
	    };
	    inputs.put(escKey, escName);
	    actions.put(escName, escAction);
	    
	    Object addName = new Object();
	    KeyStroke addKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	    AbstractAction myAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent arg0) {
	            // Enter behaves like the add button, including its validation and its error
	            // messages.
	            handleCommand("add");
 	        }
	    };
	    inputs.put(addKey, addName);
	    actions.put(addName, myAction);
	    
	    // Black
	    Object bName = new Object();
	    // Plain letter keys with no modifier pick a rating, the same as clicking its radio button,
	    // unless focus is in a text field.
	    KeyStroke bKey = KeyStroke.getKeyStroke(KeyEvent.VK_X, 0);
	    AbstractAction bAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent arg0) {
	            selectRating(CrawlSeed.E_SITE_CLASSIFICATION.E_BLACK);
	        }
	    };
	    inputs.put(bKey, bName);
	    actions.put(bName, bAction);
	    
	    // White
	    Object wName = new Object();
	    KeyStroke wKey = KeyStroke.getKeyStroke(KeyEvent.VK_Z, 0);
	    AbstractAction wAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent arg0) {
	        	selectRating(CrawlSeed.E_SITE_CLASSIFICATION.E_WHITE);
	        }
	    };
	    inputs.put(wKey, wName);
	    actions.put(wName, wAction);
	    
	    // Grey
	    Object gName = new Object();
	    KeyStroke gKey = KeyStroke.getKeyStroke(KeyEvent.VK_M, 0);
	    AbstractAction gAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent arg0) {
	        	selectRating(CrawlSeed.E_SITE_CLASSIFICATION.E_GREY);
	        }
	    };
	    inputs.put(gKey, gName);
	    actions.put(gName, gAction);
	    
	    // Game
	    Object vgName = new Object();
	    KeyStroke vgKey = KeyStroke.getKeyStroke(KeyEvent.VK_G, 0);
	    AbstractAction vgAction = new AbstractAction() {
	        public void actionPerformed(ActionEvent arg0) {
	        	selectRating(CrawlSeed.E_SITE_CLASSIFICATION.E_GAMING);
	        }
	    };
	    inputs.put(vgKey, vgName);
	    actions.put(vgName, vgAction);
	   
    }
    
    /**
     * Adds a component, with an optional label before it, to the grid. With a label, the component
     * takes the rest of the row through REMAINDER; without one, it takes a single cell after
     * whatever came before. The spacer, if asked for, reuses the same constraints, so after a
     * labelled row it fills a row of its own.
     */
    private void addLabeledRow(JPanel panel, JLabel label, JComponent component, GridBagLayout gbl, boolean add10PxSpacer) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        if (label != null) {
            gbl.setConstraints(label, constraints);
            panel.add(label);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
        }
        gbl.setConstraints(component, constraints);
        panel.add(component);
        if (add10PxSpacer) {
            addSpacer(panel, gbl, constraints);
        }
    }
    
    /**
     * Labelled form row followed by a spacer row.
     */
    private void addRow(JPanel panel, JLabel label, JComponent component, GridBagLayout gbl) {
        addLabeledRow(panel, label, component, gbl, true);
    }

    /**
     * An empty panel whose preferred size of 10 by 3 pixels opens a small gap; where it lands
     * depends only on the constraints passed in.
     */
    private void addSpacer(JPanel panel, GridBagLayout gbl, GridBagConstraints constraints) {
        JPanel spacer = new JPanel() {
            private static final long serialVersionUID = 4514530330521503732L;

            // Override to specify our own preferred size
            public Dimension getPreferredSize() {
                return new Dimension(10, 3);
            }
        };
        gbl.setConstraints(spacer, constraints);
        panel.add(spacer);
    }
    
    /**
     * Routes a command: "add", in any letter case, validates and sends the seed, then closes;
     * every other command only closes. Each validation failure returns early and leaves the dialog
     * open so the user can correct the input.
     */
    private void handleCommand (String command) {
        
        if (command.equalsIgnoreCase("add")) {
            CrawlSeed newSeed = new CrawlSeed();
            newSeed.setDomain(domain);
            // Starts at 0 so that text which does not parse, such as "" or "abc", stays 0 and
            // fails the range check below instead of throwing.
            int crawlInterval = 0;
            try { 
                crawlInterval = Integer.parseInt(getIntervalField().getText());
            } catch (NumberFormatException e)  {
                // do nothing
            }
            // Accepts 1 to 1024 days inclusive: the default "30" passes, while "0" or "2000" show
            // the error and keep the dialog open.
            if (  crawlInterval < 1 || crawlInterval > 1024 ) {
                JOptionPane.showMessageDialog(this, messages.getMessage("CrawlerPanel.error.badInterval"));
                return;
            }
            newSeed.setCrawlIntervalDays(crawlInterval);
            // The date comes straight from the chooser, which starts at the moment the dialog was
            // built.
            newSeed.setNextCrawlDate(getDateChooser().getDate());
           
            boolean validCategory = false;
            // The action commands set on the radio buttons in getRatingPanel pick the
            // classification, so those strings and these comparisons must match.
            ButtonModel bModel = ratingGroup.getSelection();
            if (bModel.getActionCommand().equals("grey")) {
                // Both the current and the new classification are set to the chosen rating, the
                // same in all four branches.
                newSeed.classify(E_SITE_CLASSIFICATION.E_GREY);
                newSeed.setNewClassification(E_SITE_CLASSIFICATION.E_GREY);
                validCategory = true;
            }
            else if (bModel.getActionCommand().equals("game")) {
                newSeed.classify(E_SITE_CLASSIFICATION.E_GAMING);
                newSeed.setNewClassification(E_SITE_CLASSIFICATION.E_GAMING);
                validCategory = true;
            } else if (bModel.getActionCommand().equals("white")) {
                newSeed.classify(E_SITE_CLASSIFICATION.E_WHITE);
                newSeed.setNewClassification(E_SITE_CLASSIFICATION.E_WHITE);
                validCategory = true;
            } else if (bModel.getActionCommand().equals("black")) {
                newSeed.classify(E_SITE_CLASSIFICATION.E_BLACK);
                newSeed.setNewClassification(E_SITE_CLASSIFICATION.E_BLACK);
                validCategory = true;
            }
            // Reached only if the command of the selected button matches none of the four strings.
            if (!validCategory) {
                JOptionPane.showMessageDialog(this, messages.getMessage("CrawlerPanel.error.pleaseSelectCategory"));
                return;
            }
            // The request carries a list; this dialog sends a list holding exactly the one new
            // seed.
            List<CrawlSeed> addedSeeds = new ArrayList<CrawlSeed>(1);
            addedSeeds.add(newSeed);
            SeedCategorizationRequest scRequest = new SeedCategorizationRequest(addedSeeds);
            
            EventBus.getInstance().fireEvent(new CategorizeSeedEvent(scRequest));
        }
        // Hiding and then disposing releases the window; reached after a successful add and for
        // every command other than "add".
        setVisible(false);
        dispose();   	
    }

    /**
     * Both buttons register this dialog as their listener, so their commands "add" and "cancel"
     * arrive here.
     */
    public void actionPerformed(ActionEvent e) {
		handleCommand(e.getActionCommand());
	}
    
    /**
     * Builds the rating box once and caches it. Adding all four buttons to ratingGroup allows only
     * one selection at a time, and adding them to groupBox puts them on screen.
     */
    private RadioGroupBox getRatingPanel() {
        if (groupBox == null) {
            whiteButton = new JRadioButton(whiteLabel);
            whiteButton.setActionCommand("white");
            whiteButton.setSelected(false);
            whiteButton.setMnemonic(KeyEvent.VK_S);
            
            //Create the radio buttons.
            greyButton = new JRadioButton(greyLabel);
            greyButton.setActionCommand("grey");
            greyButton.setSelected(false);
            greyButton.setMnemonic(KeyEvent.VK_M);
            
            blackButton = new JRadioButton(blackLabel);
            blackButton.setActionCommand("black");
            // Black is the initial rating, so a rating is already selected when the dialog opens.
            blackButton.setSelected(true);
            blackButton.setMnemonic(KeyEvent.VK_X);
            
            gameButton = new JRadioButton(gameLabel);
            gameButton.setActionCommand("game");
            gameButton.setSelected(false);
            gameButton.setMnemonic(KeyEvent.VK_G);
            
            //Group the radio buttons.
            ratingGroup.add(whiteButton);
            ratingGroup.add(greyButton);
            ratingGroup.add(blackButton);
            ratingGroup.add(gameButton);
            groupBox = new RadioGroupBox(messages.getMessage("CrawlerPanel.rating.groupbox.label"));
            groupBox.add(whiteButton);
            groupBox.add(greyButton);
            groupBox.add(blackButton);
            groupBox.add(gameButton);
        }
        return groupBox;
    }
    
    private JDateChooser getDateChooser() {
        if (dateChooser == null) {
            // Defaults to the current date and time.
            dateChooser = new JDateChooser(new Date());
        }
        return dateChooser;
    }
    
    private JLabel getNextCrawlLabel() {
        if (nextCrawlLabel == null) {
            nextCrawlLabel = new JLabel(messages.getMessage("CrawlerPanel.labels.nextCrawl") + ": ", null, SwingConstants.RIGHT);
        }
        return nextCrawlLabel;
    }
    
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(messages.getMessage("button.text.cancel"));
            cancelButton.setActionCommand("cancel");
            cancelButton.addActionListener(this);
        }
        return cancelButton;
    }
    
    private JButton getAddButton() {
        if (addButton == null) {
            addButton = new JButton(messages.getMessage("button.text.add"));
            addButton.setActionCommand("add");
            addButton.addActionListener(this);
        }
        return addButton;   
    }
    
    
    private JLabel getCategoryLabel() {
        if (categoryLabel == null) {
            categoryLabel = new JLabel(messages.getMessage("CrawlerPanel.labels.category_string"), null, SwingConstants.RIGHT);
        }
        return categoryLabel;
    }
    
    private JLabel getIntervalLabel() {
        if (intervalLabel == null) {
            intervalLabel = new JLabel(messages.getMessage("CrawlerPanel.labels.crawlInterval") + ": ", null, SwingConstants.RIGHT);
        }
        return intervalLabel;
    }
    
    private JTextField getIntervalField() {
        if (intervalField == null) {
            // The default of 30 days lies inside the 1 to 1024 range that handleCommand accepts.
            intervalField = new JTextField("30");
    
        }
        return intervalField;
    }
    
    /**
     * Selects the radio button for a rating the way a mouse click would, so the ButtonGroup clears
     * the previous choice; classification values other than these four are ignored.
     */
    private void selectRating (CrawlSeed.E_SITE_CLASSIFICATION rating) {
        // Letters typed into a text field belong to that field, not to the rating.
        if (getFocusOwner() instanceof JTextComponent) {
            return;
        }
        switch (rating) {
            case E_WHITE:
                whiteButton.doClick();
                break;
            case E_BLACK:
                blackButton.doClick();
                break;
            case E_GAMING:
                gameButton.doClick();
                break;
            case E_GREY:
                greyButton.doClick();
                break;
            default:
                break;
        }
        
    }
    
}
