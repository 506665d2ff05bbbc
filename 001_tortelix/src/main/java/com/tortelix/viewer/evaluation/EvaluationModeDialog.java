/*
 * Shows a modal dialog with an HTML page loaded from a resource beside this class, plus continue
 * and cancel buttons. Pressing a button records the choice and hides the dialog, and callers read
 * it afterwards through isConfirmed. The constructor builds the layout once, and each component is
 * created on first use by its getter. One shared dialog is kept in a static field, and links in
 * the page open in the external browser.
 */
package com.tortelix.viewer.evaluation;

import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.actions2.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.resources.Messages;

/**
 * Warn of the limitations of evaluation mode and ask for confirmation.
 */
@Deprecated
public class EvaluationModeDialog  extends JDialog {
	
	/**
	 * Java runs static initializers in textual order, so this field must stay above the string
	 * constants that read from it, or they would see null.
	 */
	private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true);

	private static final String continueText = messages.getMessage("button.text.continue");
	private static final String cancelText = messages.getMessage("button.text.cancel");
	private static final String titleText = messages.getMessage("EvaluationModeDialog.title");
	/**
	 * Resolved relative to this class's package; getResource returns null when no such resource
	 * exists.
	 */
	private static final URL pageUrl = EvaluationModeDialog.class.getResource("EvaluationModeText.html");
	
	protected final static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	protected final static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Single shared instance of the dialog.
	 */
	private static EvaluationModeDialog instance;
	
	private JTextPane textPane;
	private JPanel buttonPanel;
	private JButton continueButton;
	private JButton cancelButton;
	
	private boolean confirmed;

	/**
	 * The layout is built before pack so pack can size the dialog from the components' preferred
	 * sizes. Centering follows packing so the final size is used. Being modal, a later
	 * setVisible(true) blocks its caller until dismiss hides the dialog.
	 */
	private EvaluationModeDialog() {
		buildLayout();
		pack();
		setLocationRelativeTo(null);
		setModal(true);
	}
	
	private void buildLayout() {
		setTitle(titleText);
		setLayout(new BorderLayout());
		add(new JScrollPane(getTextPane()), BorderLayout.CENTER);
		add(getButtonPanel(), BorderLayout.SOUTH);
	}

	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			buttonPanel.add(getContinueButton());
			buttonPanel.add(getCancelButton());
		}
		return buttonPanel;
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
	 * The choice is stored before hiding, because hiding a modal dialog returns control to the
	 * caller of setVisible(true), which then reads isConfirmed.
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

	/**
	 * The pane is assigned before setPage, so if setPage throws IOException the pane is still
	 * returned, but the steps after setPage in the try block do not run.
	 */
	private JTextPane getTextPane() {
		if (textPane == null) {
			try {
				textPane = new JTextPane();
				textPane.setPage(pageUrl);
				textPane.setEditable(false);
				textPane.setPreferredSize(new Dimension(600, 400));
				textPane.addHyperlinkListener( new HyperlinkListener() {

					public void hyperlinkUpdate(HyperlinkEvent e) {
						// ACTIVATED is a click on a link, while ENTERED and EXITED switch the
						// dialog's cursor as the mouse moves over and off a link.
						if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
							BrowserLauncher.openUrl(e.getURL());
						}
						else if( e.getEventType() == HyperlinkEvent.EventType.ENTERED ){
							EvaluationModeDialog.this.setCursor(handCursor);
						}
						else if( e.getEventType() == HyperlinkEvent.EventType.EXITED ){
							EvaluationModeDialog.this.setCursor(defaultCursor);
						}
					}});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return textPane;
	}

	/**
	 * Created on first call; later calls return the same dialog, which keeps its last confirmed
	 * value and cancel button visibility.
	 */
	private static EvaluationModeDialog getInstance() {
		if (instance == null) {
			instance = new EvaluationModeDialog();
		}
		return instance;
	}

	/**
	 * False until a button is pressed; the value carries over to later showings of the shared
	 * dialog.
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Returns this so callers can chain calls.
	 */
	public EvaluationModeDialog setCancelButtonVisible (boolean visibility) {
		getCancelButton().setVisible(visibility);
		return this;
	}

}
