/*
 * Lets the user describe a problem and choose which diagnostics to include, then save or preview
 * the result. Every button routes to the single actionPerformed, which tells the buttons apart by
 * action command. Done disposes the dialog. Save and Preview first build a fresh
 * TroubleshootingContext from the current control values through TroubleshootingContextFactory.
 * Save then serializes that context into a zip file the user picks and reports success or failure,
 * while Preview opens a ContextPreviewDialog on it. Controls are created lazily by getters and
 * cached in fields, so buildLayout and actionPerformed share the same instances.
 */
package com.tortelix.viewer.troubleshooting;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourcesSingleton;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.resources.Messages;

public class TroubleshootingDialog extends JDialog implements ActionListener {
	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	private static final String successText          = messages.getMessage("TroubleShootingDialog.label.text.success");
	private static final String successTitle         = messages.getMessage("TroubleShootingDialog.title.success");
	private static final String errorTitle           = messages.getMessage("TroubleShootingDialog.title.error");
	private static final String stackTraceLabelText  = messages.getMessage("TroubleShootingDialog.label.text.stackTrace");
	private static final String attachFileLabelText  = messages.getMessage("TroubleShootingDialog.label.text.attachFile");
	private static final String machineInfoLabelText = messages.getMessage("TroubleShootingDialog.label.text.info.machine");
	private static final String acknowledgementLabelText = messages.getMessage("TroubleShootingDialog.label.text.acknowledgement");
	private static final String emailLabelText       = messages.getMessage("TroubleShootingDialog.label.text.emailAddress");
	private static final String previewButtonText    = messages.getMessage("TroubleShootingDialog.button.text.preview");
	private static final String saveButtonText       = messages.getMessage("TroubleShootingDialog.button.text.save");
	private static final String sendButtonText       = messages.getMessage("TroubleShootingDialog.button.text.send");
	private static final String doneButtonText       = messages.getMessage("button.text.done");
	private static final String includeSeparatorText = messages.getMessage("TroubleShootingDialog.label.text.include");
	private static final String describeLabelText    = messages.getMessage("TroubleShootingDialog.label.text.describe");
	private static final String dialogTitleText      = messages.getMessage("TroubleShootingDialog.title");
	private JButton doneButton;
	private JButton sendButton;
	private JButton saveButton;
	private JButton previewButton;
	private JLabel  emailLabel;
	private JTextField emailField;
	private JCheckBox acknowledgementCheckBox;
	private JCheckBox machineInfoCheckBox;
	private JCheckBox attachFileCheckBox;
	private JCheckBox stackTraceCheckBox;
	private JTextArea descriptionArea;
	/**
	 * Small italic font for the hint label under the email field.
	 */
	private static final Font dialogFont = new Font("Dialog", Font.ITALIC, 9);
	
	/**
	 * The layout must be built before pack so that the window is sized to its content.
	 */
	public TroubleshootingDialog(Component parent) {
		buildLayout();
		pack();
		setLocationRelativeTo(parent);
	}

	private void buildLayout() {
		setTitle(dialogTitleText);
		// Eight columns with 8dlu outer margins and a 3dlu indent column. rcw(row, col, width)
		// spans width columns starting at col, so the description at (4, 3, 5) fills columns 3 to
		// 7 and sits indented under its label in column 2.
		FormLayout layout = new FormLayout("8dlu, 3dlu, pref, 2dlu, pref, 2dlu, pref:grow:left, 8dlu",
		"8dlu, pref, 4dlu, pref:grow, 8dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 12dlu, pref, 8dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.addLabel(describeLabelText, cc.rcw(2, 2, 6));
		builder.add(new JScrollPane(getDescriptionArea(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), cc.rcw(4, 3, 5));
		builder.addSeparator(includeSeparatorText, cc.rcw(6, 2, 6));
		builder.add(getStackTraceCheckBox(), cc.rc(8, 3));
		// The stack-trace and machine-info boxes share row 8, in columns 3 and 5.
		builder.add(getMachineInfoCheckBox(), cc.rc(8, 5));
		builder.add(getAttachFileCheckBox(), cc.rc(10, 3));
		builder.add(getAcknowledgementCheckBox(), cc.rc(12, 3));
		builder.add(getEmailField(), cc.rcw(12, 5, 3));
		// The hint label sits in row 14, directly under the email field's starting column.
		builder.add(getEmailLabel(), cc.rc(14, 5));
		builder.add(ButtonBarFactory.buildRightAlignedBar(getPreviewButton(), getSaveButton(), getSendButton(), getDoneButton()), cc.rcw(16, 2, 6));
		getContentPane().add(builder.getPanel());
	}

	private JButton getDoneButton() {
		if (doneButton == null) {
			doneButton = new JButton(doneButtonText);
			// Each button's action command is its localized text, and actionPerformed compares
			// against those texts, so dispatch relies on the four texts being distinct.
			doneButton.setActionCommand(doneButtonText);
			doneButton.addActionListener(this);			
		}
		return doneButton;
	}
	
	protected void closeDialog() {
		this.dispose();
	}

	private JButton getSendButton() {
		if (sendButton == null) {
			sendButton = new JButton(sendButtonText);
			sendButton.setActionCommand(sendButtonText);
			sendButton.setEnabled(false);
			sendButton.addActionListener(this);
		}
		return sendButton;
	}

	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton(saveButtonText);
			saveButton.setActionCommand(saveButtonText);
			saveButton.addActionListener(this);
		}
		return saveButton;
	}

	private JButton getPreviewButton() {
		if (previewButton == null) {
			previewButton = new JButton(previewButtonText);
			previewButton.setActionCommand(previewButtonText);
			previewButton.addActionListener(this);
		}
		return previewButton;
	}

	private JLabel getEmailLabel() {
		if (emailLabel == null) {
			emailLabel = new JLabel(emailLabelText);
			emailLabel.setFont(dialogFont);
		}
		return emailLabel;
	}

	private JTextField getEmailField() {
		if (emailField == null) {
			emailField = new JTextField(20);
		}
		return emailField;
	}

	private JCheckBox getAcknowledgementCheckBox() {
		if (acknowledgementCheckBox == null) {
			acknowledgementCheckBox = new JCheckBox(acknowledgementLabelText);
		}
		return acknowledgementCheckBox;
	}



	private JCheckBox getMachineInfoCheckBox() {
		if (machineInfoCheckBox == null) {
			machineInfoCheckBox = new JCheckBox(machineInfoLabelText);
			// Stack traces, machine info and file attachment are preselected; acknowledgement
			// starts cleared.
			machineInfoCheckBox.setSelected(true);
		}
		return machineInfoCheckBox;
	}

	private JCheckBox getAttachFileCheckBox() {
		if (attachFileCheckBox == null) {
			attachFileCheckBox = new JCheckBox(attachFileLabelText);
			attachFileCheckBox.setSelected(true);
		}
		return attachFileCheckBox;
	}

	private JCheckBox getStackTraceCheckBox() {
		if (stackTraceCheckBox == null) {
			stackTraceCheckBox = new JCheckBox(stackTraceLabelText);
			stackTraceCheckBox.setSelected(true);
		}
		return stackTraceCheckBox;
	}

	
	/**
	 * This method initializes descriptionArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getDescriptionArea() {
		if (descriptionArea == null) {
			// Wraps at word boundaries, which suits the scroll pane's HORIZONTAL_SCROLLBAR_NEVER
			// policy.
			descriptionArea = new JTextArea(4, 40);
			descriptionArea.setWrapStyleWord(true);
			descriptionArea.setLineWrap(true);						
		}
		return descriptionArea;
	}

	public void actionPerformed(ActionEvent e) {
		// Done only closes the dialog and builds no context.
		if (e.getActionCommand().equalsIgnoreCase(doneButtonText)) {
			closeDialog();
		} else {
			// A new context is built on every Save or Preview click, so the thread dump and log
			// files reflect that moment, and later edits to the form need another click.
			TroubleshootingContext context = TroubleshootingContextFactory.createContext(getDescriptionArea().getText(), 
					getStackTraceCheckBox().isSelected(), getMachineInfoCheckBox().isSelected(), getAttachFileCheckBox().isSelected(),
					getAcknowledgementCheckBox().isSelected(), getEmailField().getText());
			if (e.getActionCommand().equalsIgnoreCase(saveButtonText)) {
				JFileChooser chooser = new JFileChooser();
				// Nothing is written unless the user approves a file in the chooser.
				int value=chooser.showSaveDialog(chooser);		
				if (value==JFileChooser.APPROVE_OPTION){
					File file = chooser.getSelectedFile();
					// A one-element array used as an out parameter for saveContext's error text.
					String[] errorMsg = new String[1];
					if (!saveContext(context, file, errorMsg)) {
						JOptionPane.showMessageDialog(this, errorMsg[0], errorTitle, JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(this, this.successText, successTitle, JOptionPane.INFORMATION_MESSAGE);
					}
				}

			} else if (e.getActionCommand().equals(sendButtonText)) {
				// Sending is not supported; the send button stays disabled.
			} else if (e.getActionCommand().equalsIgnoreCase(previewButtonText)) {
				showPreview(this, context);
			}
		}
	}
	
	/**
	 * A JDialog built with an owner is modeless by default, so setVisible returns at once and both
	 * dialogs stay usable.
	 */
	private void showPreview(TroubleshootingDialog dialog, TroubleshootingContext context) {
		new ContextPreviewDialog(dialog, context).setVisible(true);
	}

	// Writes the serialized context as a single zip entry; on failure the message is stored in errorMsg[0].
	private boolean saveContext(TroubleshootingContext context, File file, String[] errorMsg) {
		boolean success = true;
		try {
			// The FileOutputStream constructor throws FileNotFoundException when the path cannot
			// be opened for writing, for example when it names a directory.
			ZipOutputStream restore = new ZipOutputStream(new FileOutputStream(file));
			// The archive holds one entry with this fixed name.
			restore.putNextEntry(new ZipEntry("TroubleshootingContext"));
			// The object stream writes through the zip stream, so the serialized bytes land inside
			// the entry.
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(restore);
			objectOutputStream.writeObject(context);
			restore.closeEntry();
			objectOutputStream.close();
			restore.close();
		} catch (FileNotFoundException fnfe) {
			// This handler sits ahead of the IOException one because FileNotFoundException is its
			// subclass, and Java rejects a subclass catch placed after its superclass. The file
			// name is passed as the message argument, so the error names the file.
			errorMsg[0] = messages.getMessage("TroubleshootingDialog.error.save.fileNotFound", file.getName());
			success = false;
		} catch (IOException ioe) {
			errorMsg[0] = messages.getMessage("TroubleshootingDialog.error.save", file.getName());
			success = false;
		}
		// True only when every write and close completed without an IOException.
		return success;
	}
	

}
