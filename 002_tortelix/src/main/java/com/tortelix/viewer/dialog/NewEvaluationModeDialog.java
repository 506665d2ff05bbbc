/*
 * Borderless modal dialog that paints a bundled background image and lays its message text and
 * buttons over it. The constructor, reached through the lazily created instance, builds a
 * transparent content panel. It fills that panel with a JGoodies form grid holding a message panel
 * and a button panel, then packs and centres the window. Continue and Cancel both go through
 * closeDialog, which stores the choice in the continued flag and hides the dialog, and isContinued
 * reads it back. The window's close request is ignored. showDialog only toggles Cancel's
 * visibility.
 */
package com.tortelix.viewer.dialog;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.BrowserLauncher;
import com.tortelix.common.ResourceLoader;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.viewer.LinkButton;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.apache.commons.resources.Messages;

/**
 * @noinspection CloneableClassWithoutClone,unchecked, UnusedDeclaration, unchecked, UnusedDeclaration
 */
public class NewEvaluationModeDialog extends JDialog {

	/**
	 * Static fields initialise in source order, so the bundle must be declared before the strings
	 * read from it.
	 */
	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	private static final String continueLabel = messages.getMessage("button.text.continue");
	private static final String cancelLabel = messages.getMessage("button.text.cancel");

	private static final String messageLine1 = messages.getMessage("NewEvaluationModeDialog.message.1");
	private static final String messageLine2 = messages.getMessage("NewEvaluationModeDialog.message.2");
	private static final String messageLine4 = messages.getMessage("NewEvaluationModeDialog.message.4");
	private static final String messageLine5 = messages.getMessage("NewEvaluationModeDialog.message.5");
	private static final String messageLine6 = messages.getMessage("NewEvaluationModeDialog.message.6");
	private static final String registerLinkText = messages.getMessage("NewEvaluationModeDialog.link.register.text");
	private static final String registerLinkUrl = messages.getMessage("NewEvaluationModeDialog.link.register.url");

	/**
	 * Classpath location of the background image. The dialog's size follows this image's pixel
	 * dimensions.
	 */
	private static final String imagePath = "/com/tortelix/viewer/images/evaluation-screen.gif";

	
	private JButton continueButton;
	private JButton cancelButton;

	private boolean continued = false;
    protected static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
    protected static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    private static NewEvaluationModeDialog instance;

    private NewEvaluationModeDialog() {
        initDialog();
		pack();
        setLocationRelativeTo(null);
        setModal(true);
	}

    private void initDialog() {
	    // setUndecorated must run before the first pack, which makes the window displayable.
	    // Because there is no title bar and close requests are ignored, the user closes the dialog
	    // with Continue or Cancel.
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
	    setUndecorated(true);
	    JPanel imagePanel = createImagePanel(ResourceLoader.loadIcon(imagePath));
	    getContentPane().add(imagePanel);
	    imagePanel.setLayout(new BorderLayout());
	    JPanel contentPanel = new JPanel();

	    populatePanel(contentPanel);
	    contentPanel.setOpaque(false);
	    contentPanel.setPreferredSize(new Dimension(imagePanel.getWidth(), imagePanel.getHeight()));
	    imagePanel.add(contentPanel, BorderLayout.CENTER);
	    // Packs to the image panel's preferred size, which is the image's size. The constructor
	    // then packs and centres the window once more.
	    pack();
	    setLocationRelativeTo(null);
    }

    private void populatePanel(JPanel contentPanel) {
        //noinspection SpellCheckingInspection
        FormLayout layout = new FormLayout("10dlu, 270dlu, 10dlu", "100dlu, 102dlu, 6dlu, pref, 10dlu");
        PanelBuilder builder = new PanelBuilder(layout, contentPanel);
        CellConstraints cc = new CellConstraints();
        builder.add(buildMessagePanel(), cc.rc(2, 2));
        builder.add(buildButtonPanel(), cc.rc(4, 2));
    }

    private JPanel buildButtonPanel() {
		// Cancel is added before Continue, so under right alignment Continue ends up rightmost.
		// The panel is transparent so the background image shows through.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(getCancelButton());
		buttonPanel.add(getContinueButton());
        buttonPanel.setOpaque(false);
        return buttonPanel;
	}

    private JPanel buildMessagePanel() {
        // Each row is appended before something is added into it. nextRow(2) moves past the 10dlu
        // row appended next, so the rows end up as: 1 messageLine1, 2 messageLine2, 3 a 10dlu gap,
        // 4 messageLine4, 5 messageLine5, 6 messageLine6 followed by the register link. The final
        // nextRow appends no row.
        FormLayout layout = new FormLayout("pref", "");
        PanelBuilder builder = new PanelBuilder(layout);
        builder.appendRow("pref");
        builder.add(createLabel(messageLine1));

        builder.nextRow();
        builder.appendRow("pref");

        builder.add(createLabel(messageLine2));
        builder.nextRow(2);

        builder.appendRow("10dlu");
        builder.appendRow("pref");

        builder.add(createLabel(messageLine4));
        builder.nextRow();
        builder.appendRow("pref");
        builder.add(createLabel(messageLine5));


        builder.nextRow();

        builder.appendRow("pref");
        // Zero gaps keep the link flush against the messageLine6 label on the same line.
        JPanel linkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        linkPanel.add(createLabel(messageLine6));
        linkPanel.add(createLinkLabel(registerLinkText, registerLinkUrl));
        linkPanel.setOpaque(false);

        builder.add(linkPanel);
        builder.nextRow();
        JPanel panel = builder.getPanel();
        panel.setOpaque(false);
        return panel;
    }

    private LinkButton createLinkLabel(String linkText, final String url) {
        LinkButton linkButton = new LinkButton(linkText, "#FF2200");
        linkButton.setFocusable(false);
        // The url is final so this listener can capture it; pressing the link opens that url in
        // the browser.
        linkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                BrowserLauncher.open(url);
            }
        });
        return linkButton;
    }

    private JLabel createLabel(String text) {
        return new JLabel(text);
    }    

    /**
     * Draws the image at the top-left and then runs normal painting. Because the panel is not
     * opaque, super.paintComponent does not fill its background over the image. The preferred size
     * is the image's pixel size.
     */
    private JPanel createImagePanel(final ImageIcon icon) {
        JPanel imageContainer = new JPanel() {
	        protected void paintComponent(Graphics g) {
		        g.drawImage(icon.getImage(), 0, 0, null);
		        super.paintComponent(g);
	        }
        };
	    int height = icon.getImage().getHeight(null);
	    int width = icon.getImage().getWidth(null);
	    imageContainer.setOpaque(false);
	    imageContainer.setPreferredSize(new Dimension(width, height));

	    return imageContainer;
    }


    public static NewEvaluationModeDialog getInstance() {
        if (instance == null)
            instance = new NewEvaluationModeDialog();
        return instance;
    }

    private JButton getCancelButton() {
        if (cancelButton == null)	{
        	cancelButton = new JButton(cancelLabel);
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeDialog(false);
                }
            });
        }
		return cancelButton;
	}

	/**
	 * Hiding the modal dialog ends the blocking setVisible(true) call, after which the caller
	 * reads isContinued.
	 */
	protected void closeDialog(boolean continued) {
        this.continued = continued;
		setVisible(false);
	}

    private JButton getContinueButton() {
        if (continueButton == null)	{
        	continueButton = new JButton(continueLabel);
            continueButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeDialog(true);
                }
            });
        }
		return continueButton;
	}

    /**
     * Stays false until Continue is pressed, and the shared instance keeps the last choice.
     */
    public boolean isContinued() {
		return continued;
	}

    /**
     * Only shows or hides Cancel and returns this for chaining; making the dialog visible is left
     * to the caller.
     */
    public NewEvaluationModeDialog showDialog(boolean allowCancel) {
        getCancelButton().setVisible(allowCancel);
        return this;
    }

}
