/*
 * Form where the user types a description, picks what to include, and then previews or saves
 * troubleshooting data. Each button uses its own label as its action command and sends events to
 * actionPerformed. That method closes the dialog on Done; otherwise it builds a fresh
 * TroubleshootingContext from the current field and checkbox values. Save asks for a file and
 * writes the context into a one-entry zip through saveContext, then reports success or an error
 * from the message bundle. Preview opens a PreviewDialog over this one.
 */
package com.tortelix.viewer.troubleshoot;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;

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

/**
 * Dialog that lets the user view troubleshooting info, and optionally, send it
 * to a service.
 */
public class TroubleshootingDialog extends JDialog implements ActionListener {
    
    /**
     * Message bundle read by the static labels below and by saveContext's error messages; it is
     * declared first so it loads before them.
     */
    private static Messages messages =
	    ResourceLoader.loadMessages(
		    "com.tortelix.viewer.resources.clientViewer", true);

    private static final String successLabel =
	    messages
		    .getMessage("TroubleShootingDialog.label.text.success");

    private static final String successTitle =
	    messages.getMessage("TroubleShootingDialog.title.success");

    private static final String errorTitle =
	    messages.getMessage("TroubleShootingDialog.title.error");

    private static final String stackTraceLabel =
	    messages
		    .getMessage("TroubleShootingDialog.label.text.stackTrace");

    private static final String attachFileLabel =
	    messages
		    .getMessage("TroubleShootingDialog.label.text.attachFile");

    private static final String machineInfoLabel =
	    messages
		    .getMessage("TroubleShootingDialog.label.text.info.machine");

    private static final String acknowledgementLabel =
	    messages
		    .getMessage("TroubleShootingDialog.label.text.acknowledgement");

    private static final String emailAddressLabel =
	    messages
		    .getMessage("TroubleShootingDialog.label.text.emailAddress");

    private static final String previewButtonText =
	    messages.getMessage("TroubleShootingDialog.button.text.preview");

    private static final String saveButtonText =
	    messages.getMessage("TroubleShootingDialog.button.text.save");

    private static final String sendButtonText =
	    messages.getMessage("TroubleShootingDialog.button.text.send");

    private static final String doneButtonText =
	    messages.getMessage("button.text.done");

    private static final String includeLabel =
	    messages.getMessage("TroubleShootingDialog.label.text.include");

    private static final String describeLabel =
	    messages.getMessage("TroubleShootingDialog.label.text.describe");

    private static final String dialogTitle =
	    messages.getMessage("TroubleShootingDialog.title");

    private JButton doneButton;

    private JButton sendButton;

    private JButton saveButton;

    private JButton previewButton;

    private JLabel emailLabel;

    private JTextField describeField;

    private JCheckBox acknowledgementCheckBox;

    private JCheckBox machineInfoCheckBox;

    private JCheckBox attachFileCheckBox;

    private JCheckBox stackTraceCheckBox;

    private JTextArea stackTraceArea;

    /**
     * Small italic font for the hint label under the email field.
     */
    private static final Font labelFont = new Font("Dialog", Font.ITALIC, 9);

    /**
     * Builds the layout before pack so the dialog sizes to its content, then centres it on the
     * parent.
     */
    public TroubleshootingDialog(Component parent) {
	buildLayout();
	pack();
	setLocationRelativeTo(parent);
    }

    private void buildLayout() {
	setTitle(dialogTitle);
	// Eight columns and seventeen rows; row 4 (the description area) and column 7 grow.
	FormLayout layout =
		new FormLayout(
			"8dlu, 3dlu, pref, 2dlu, pref, 2dlu, pref:grow:left, 8dlu",
			"8dlu, pref, 4dlu, pref:grow, 8dlu, pref, 2dlu, pref, "
				+ "2dlu, pref, 2dlu, pref, 2dlu, pref, 12dlu, pref, 8dlu");
	// row 2: description label
	// row 4: description area
	// row 6: 'include' separator
	// row 8: stack trace and machine info checkboxes
	// row 10: attach file checkbox
	// row 12: acknowledgement checkbox and email field
	// row 14: email label
	// row 16: buttons
	PanelBuilder builder = new PanelBuilder(layout);
	CellConstraints cc = new CellConstraints();
	builder.addLabel(describeLabel, cc.rcw(2, 2, 6));
	// The text of this area becomes the context description. It wraps at word boundaries, so no
	// horizontal scrollbar is needed.
	builder.add(new JScrollPane(getStackTraceArea(),
		JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
		JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), cc
		.rcw(4, 3, 5));
	builder.addSeparator(includeLabel, cc.rcw(6, 2, 6));
	builder.add(getStackTraceCheckBox(), cc.rc(8, 3));
	builder.add(getMachineInfoCheckBox(), cc.rc(8, 5));
	builder.add(getAttachFileCheckBox(), cc.rc(10, 3));
	builder.add(getAcknowledgementCheckBox(), cc.rc(12, 3));
	// This text field, beside the acknowledgement checkbox, supplies the email address passed to
	// the factory.
	builder.add(getDescribeField(), cc.rcw(12, 5, 3));
	builder.add(getEmailLabel(), cc.rc(14, 5));
	builder.add(ButtonBarFactory.buildRightAlignedBar(getPreviewButton(),
		getSaveButton(), getSendButton(), getDoneButton()), cc.rcw(16,
		2, 6));
	getContentPane().add(builder.getPanel());
    }

    private JButton getDoneButton() {
	if (doneButton == null) {
	    doneButton = new JButton(doneButtonText);
	    // Action commands are the localized button labels, which actionPerformed compares against.
	    doneButton.setActionCommand(doneButtonText);
	    doneButton.addActionListener(this);
	}
	return doneButton;
    }

    protected void close() {
	dispose();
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
	    emailLabel = new JLabel(emailAddressLabel);
	    emailLabel.setFont(labelFont);
	}
	return emailLabel;
    }

    private JTextField getDescribeField() {
	if (describeField == null) {
	    describeField = new JTextField(20);
	}
	return describeField;
    }

    private JCheckBox getAcknowledgementCheckBox() {
	if (acknowledgementCheckBox == null) {
	    // Unchecked by default, so the email is left out unless the user ticks this box.
	    acknowledgementCheckBox = new JCheckBox(acknowledgementLabel);
	}
	return acknowledgementCheckBox;
    }

    private JCheckBox getMachineInfoCheckBox() {
	if (machineInfoCheckBox == null) {
	    machineInfoCheckBox = new JCheckBox(machineInfoLabel);
	    // Machine info, attached files and stack traces all start selected.
	    machineInfoCheckBox.setSelected(true);
	}
	return machineInfoCheckBox;
    }

    private JCheckBox getAttachFileCheckBox() {
	if (attachFileCheckBox == null) {
	    attachFileCheckBox = new JCheckBox(attachFileLabel);
	    attachFileCheckBox.setSelected(true);
	}
	return attachFileCheckBox;
    }

    private JCheckBox getStackTraceCheckBox() {
	if (stackTraceCheckBox == null) {
	    stackTraceCheckBox = new JCheckBox(stackTraceLabel);
	    stackTraceCheckBox.setSelected(true);
	}
	return stackTraceCheckBox;
    }

    private JTextArea getStackTraceArea() {
	if (stackTraceArea == null) {
	    stackTraceArea = new JTextArea(4, 40);
	    stackTraceArea.setWrapStyleWord(true);
	    stackTraceArea.setLineWrap(true);
	}
	return stackTraceArea;
    }

    public void actionPerformed(ActionEvent e) {
	// Commands are matched against the label texts, ignoring case.
	if (e.getActionCommand().equalsIgnoreCase(doneButtonText)) {
	    close();
	} else {
	    // A new context is built on every non-Done click, so stack traces and log-file paths
	    // reflect the moment of the click and the current checkbox states. Argument order matters:
	    // description text, then the thread-dump, system-info, log-file and acknowledgement flags,
	    // then the email text.
	    TroubleshootingContext context =
		    TroubleshootingContextFactory.create(
			    getStackTraceArea().getText(),
			    getStackTraceCheckBox().isSelected(),
			    getMachineInfoCheckBox().isSelected(),
			    getAttachFileCheckBox().isSelected(),
			    getAcknowledgementCheckBox().isSelected(),
			    getDescribeField().getText());
	    if (e.getActionCommand().equalsIgnoreCase(saveButtonText)) {
		final JFileChooser fileChooser = new JFileChooser();

		// The chooser serves as its own parent component. Only APPROVE_OPTION proceeds, so
		// cancelling writes nothing.
		int returnVal = fileChooser.showSaveDialog(fileChooser);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
		    File file = fileChooser.getSelectedFile();
		    // save troubleshooting context to file.
		    String msg = saveContext(context, file);
		    // A non-null message means saveContext failed.
		    if (msg != null) {
			JOptionPane.showMessageDialog(this, msg, errorTitle,
				JOptionPane.ERROR_MESSAGE);
		    } else {
			JOptionPane.showMessageDialog(this, successLabel,
				successTitle, JOptionPane.INFORMATION_MESSAGE);
		    }
		}
	    } else if (!e.getActionCommand().equals(sendButtonText)) {
		// Each preview click opens a new dialog with the freshly built context.
		if (e.getActionCommand().equalsIgnoreCase(previewButtonText)) {
		    showPreview(this, context);
		}
	    }
	}
    }

    private void showPreview(TroubleshootingDialog dialog,
	    TroubleshootingContext context) {
	// The preview is parented to this dialog and positioned relative to it.
	new PreviewDialog(dialog, context).setVisible(true);

    }

    /**
     * Writes the context into a zip file.
     * 
     * @return an error message, or null if the context was saved
     */
    private String saveContext(TroubleshootingContext context, File file) {
	// Stays null unless a catch block fills it, which is how the caller tells success from
	// failure.
	String msg = null;
	try {
	    ZipOutputStream out =
		    new ZipOutputStream(new FileOutputStream(file));
	    // A single entry named TroubleshootingContext holds the whole serialized object.
	    ZipEntry entry = new ZipEntry("TroubleshootingContext");
	    out.putNextEntry(entry);

	    // The object stream wraps the zip stream, so its bytes land inside the current entry,
	    // which must be opened first.
	    ObjectOutputStream objectOut = new ObjectOutputStream(out);
	    objectOut.writeObject(context);
	    out.closeEntry();
	    objectOut.close();
	    out.close();
	} catch (FileNotFoundException e) {
	    // FileNotFoundException is caught first because it is a subclass of IOException; both
	    // messages are formatted with the file name.
	    msg =
		    messages.getMessage(
			    "TroubleshootingDialog.error.save.fileNotFound",
			    file.getName());
	} catch (IOException ioe) {
	    // Any other I/O failure, including a serialization error, gets the general save message.
	    msg =
		    messages.getMessage(
			    "TroubleshootingDialog.error.save", file.getName());
	}
	return msg;
    }
}
