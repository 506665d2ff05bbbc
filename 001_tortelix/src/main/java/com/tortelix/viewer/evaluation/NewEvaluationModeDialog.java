/*
 * Shows a modal, undecorated, fixed-size dialog that paints a GIF as its background and lays
 * message lines, a register link and cancel/continue buttons over it using JGoodies FormLayout.
 * Window close requests are ignored, so only the two buttons end it. Each button records the
 * choice and hides the dialog, and the caller then reads isConfirmed. One shared dialog is created
 * on the first getInstance call and reused afterwards.
 */
package com.tortelix.viewer.evaluation;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.IconUtils;
import com.tortelix.viewer.LinkButton;
import com.tortelix.viewer.actions2.BrowserLauncher;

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

public class NewEvaluationModeDialog  extends JDialog {
	
	/**
	 * Must stay above the constants that read messages, since static fields initialize in textual
	 * order.
	 */
	private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true);

	private static final String continueText = messages.getMessage("button.text.continue");
	private static final String cancelText = messages.getMessage("button.text.cancel");
	
	private static final String messageLine1 = messages.getMessage("NewEvaluationModeDialog.message.1");
	private static final String messageLine2 = messages.getMessage("NewEvaluationModeDialog.message.2");
	private static final String messageLine3 = messages.getMessage("NewEvaluationModeDialog.message.3");
	private static final String messageLine4 = messages.getMessage("NewEvaluationModeDialog.message.4");
	private static final String messageLine5 = messages.getMessage("NewEvaluationModeDialog.message.5");
	private static final String messageLine6 = messages.getMessage("NewEvaluationModeDialog.message.6");
	
	private static final String registerText = messages.getMessage("NewEvaluationModeDialog.link.register.text");
	private static final String registerUrl = messages.getMessage("NewEvaluationModeDialog.link.register.url");
	
	/**
	 * Passed to IconUtils.loadIcon; the loaded image's width and height set the dialog's size.
	 */
	private static final String imagePath ="images/evaluation-screen.gif";
	
	protected final static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	protected final static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Single shared instance of the dialog.
	 */
	private static NewEvaluationModeDialog instance;
	
	private JButton continueButton;
	private JButton cancelButton;
	
	private boolean confirmed;

	private NewEvaluationModeDialog() {
		buildLayout();
		pack();
		setLocationRelativeTo(null);
		setModal(true);
	}
	
	private void buildLayout() {
		// Close requests from the window are ignored, so confirmed is only set through the
		// buttons.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		
		setResizable(false);
		// Swing only allows setUndecorated while the dialog is not yet displayable, so this must
		// run before the first pack.
		setUndecorated(true);
		
		ImageIcon icon = IconUtils.loadIcon(imagePath);
		JPanel backgroundPanel = createBackgroundPanel(icon);
		getContentPane().add(backgroundPanel);
		backgroundPanel.setLayout(new BorderLayout());
		JPanel imagePanel = new JPanel();
		fillPanel(imagePanel);
		imagePanel.setOpaque(false);
		// backgroundPanel has not been laid out yet, so getWidth and getHeight are 0 here. The
		// dialog's size therefore comes from the preferred size that createBackgroundPanel set
		// from the image.
		imagePanel.setPreferredSize(
				new Dimension(
						backgroundPanel.getWidth(), 
						backgroundPanel.getHeight()));
		backgroundPanel.add(imagePanel, BorderLayout.CENTER);
		
		pack();		
		setLocationRelativeTo(null);
	}
	
	private void fillPanel(JPanel panel) {
		// Columns are 10dlu margins around a 270dlu content column. Rows are a 100dlu top space, a
		// 102dlu message area (row 2), a 6dlu gap, the button row at its preferred height (row 4)
		// and a 10dlu bottom margin, which places the content over the lower part of the image.
		FormLayout formLayout = new FormLayout("10dlu, 270dlu, 10dlu", "100dlu, 102dlu, 6dlu, pref, 10dlu");
		PanelBuilder builder = new PanelBuilder(formLayout, panel);
		CellConstraints cc = new CellConstraints();
		
		builder.add(createMessagePanel(), cc.rc(2, 2));
		builder.add(createButtonRow(), cc.rc(4, 2));
	}

	private JPanel createButtonRow() {
		// With right alignment and cancel added first, continue ends up rightmost.
		JPanel buttonRow = new JPanel(new	FlowLayout(FlowLayout.RIGHT));
		buttonRow.add(getCancelButton());
		buttonRow.add(getContinueButton());
		buttonRow.setOpaque(false);
		return buttonRow;
	}

	private JPanel createMessagePanel() {
		// One column and no rows to start with. Each row is appended before the component that
		// goes in it, because the builder places each component at its current cursor row.
		FormLayout formLayout = new FormLayout("pref", "");
		PanelBuilder builder = new PanelBuilder(formLayout);
		
		builder.appendRow("pref");
		builder.add(createLabel(messageLine1));
		builder.nextRow();

		builder.appendRow("pref");
		builder.add(createLabel(messageLine2));
		builder.nextRow();
		
		builder.appendRow("pref");
		builder.add(createLabel(messageLine3));
		builder.nextRow(2);

		builder.appendRow("10dlu");
		
		builder.appendRow("pref");
		builder.add(createLabel(messageLine4));
		builder.nextRow();

		builder.appendRow("pref");
		builder.add(createLabel(messageLine5));
		builder.nextRow();
		
		builder.appendRow("pref");
		// A zero-gap left FlowLayout puts the register link directly after the sixth line's text
		// on the same row.
		final JPanel line6 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		line6.add(createLabel(messageLine6));
		line6.add(createRegisterLink(registerText, registerUrl));
		line6.setOpaque(false);
		builder.add(line6);
		builder.nextRow();
		

		final JPanel messagePanel = builder.getPanel(); 
		messagePanel.setOpaque(false);
		return messagePanel;
	}
	
	private LinkButton createRegisterLink (final String registerText, final String registerUrl) {
		LinkButton registerLink = new LinkButton(registerText, "#FF2200");
		// Not focusable, so keyboard focus goes to the buttons and not to the link.
		registerLink.setFocusable(false);
		registerLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BrowserLauncher.openUrl(registerUrl);
			}});
		return registerLink;
	}

	private JLabel createLabel(String text) {
		JLabel label = new JLabel(text);
		return label;
	}
	
	private JPanel createBackgroundPanel(final ImageIcon icon) {
		JPanel panel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				// The image is drawn before super.paintComponent. Because the panel is non-opaque,
				// super does not fill the background, so the image stays under the children.
				g.drawImage(icon.getImage(), 0, 0, null);
				super.paintComponent(g);
			}
		};
		// ImageIcon waits for its image to finish loading, so these dimensions are the real image
		// size.
		int height = icon.getImage().getHeight(null);
		int width = icon.getImage().getWidth(null);
		panel.setOpaque(false);
		panel.setPreferredSize(new Dimension(width, height));
		return panel;
	}

	/**
	 * Created on first call and reused afterwards, keeping its last confirmed value and cancel
	 * button visibility.
	 */
	public static NewEvaluationModeDialog getInstance() {
		if (instance == null) {
			instance = new NewEvaluationModeDialog();
		}
		return instance;
	}

	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(cancelText);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					dismiss(false);
				}});
		}
		return cancelButton;
	}

	/**
	 * Stores the choice first, because hiding the modal dialog returns control to the caller,
	 * which then reads isConfirmed.
	 */
	protected void dismiss(boolean confirm) {
		confirmed= confirm;
		setVisible(false);
	}

	private JButton getContinueButton() {
		if (continueButton == null) {
			continueButton = new JButton(continueText);
			continueButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					dismiss(true);
				}});
		}
		return continueButton;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Returns this for chaining. With cancel hidden and close requests ignored, continue is the
	 * only way to dismiss the dialog.
	 */
	public NewEvaluationModeDialog setCancelButtonVisible (boolean visibility) {
		getCancelButton().setVisible(visibility);
		return this;
	}


}
