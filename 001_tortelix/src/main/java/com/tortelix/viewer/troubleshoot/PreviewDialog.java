/*
 * Read-only window that shows a TroubleshootingContext: a system-information panel, a thread-dump
 * text area behind a toggle switch, the acknowledgement email when one was set, and a close bar.
 * Components are built lazily by getter methods, so the layout and the toggle listeners share the
 * same scroll panes. The listeners are created in the constructor before buildLayout, which ends
 * by calling onDeselected so the thread dump starts hidden. Selecting or deselecting the toggle
 * shows or hides the scroll pane and re-packs the dialog to fit.
 */
package com.tortelix.viewer.troubleshoot;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.report.SystemInfoPanel;
import com.tortelix.viewer.model.SessionState;
import com.tortelix.viewer.toggle.ToggleListener;
import com.tortelix.viewer.toggle.ToggleSwitch;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.resources.Messages;

/**
 * Dialog for previewing troubleshooting information.
 * 
 * <p>
 * Preview shows:
 * <ul>
 * <li>System information
 * <li>Optionally, thread dumps.
 * <li>Acknowledgement email address of troubleshooter, if any.
 * </ul>
 * </p>
 */
public class PreviewDialog extends JDialog {

    /**
     * Shared message bundle. The static label strings below read from it when the class loads, so
     * it has to be declared before them.
     */
    private static Messages messages =
	    ResourceLoader.loadMessages(
		    "com.tortelix.viewer.resources.clientViewer", true);

    private static final String closeLabel =
	    messages.getMessage("button.text.close");

    private static final String acknowledgementEmailLabel =
	    messages
		    .getMessage("PreviewTroubleshootingContextDlg.label.text.ack.email");

    private static final String stackTracesLabel =
	    messages
		    .getMessage("PreviewTroubleshootingContextDlg.label.text.stackTraces");

    private static final String titleText =
	    messages.getMessage("PreviewTroubleshootingContextDlg.title");

    /**
     * Prefix for each stack-frame line in the thread-dump text.
     */
    private static final String indent = "\t";

    private JButton closeButton;

    private JTextArea attachedFilesArea;

    private JTextArea threadDumpArea;

    private ToggleSwitch threadDumpToggle;

    private ToggleSwitch attachedFilesToggle;

    private TroubleshootingContext context;

    private JScrollPane threadDumpScroll;

    private ToggleListener threadDumpListener;

    private ToggleListener attachedFilesListener;

    private JScrollPane attachedFilesScroll;

    public PreviewDialog(JDialog parent, TroubleshootingContext context) {
	super(parent);
	this.context = context;
	setTitle(titleText);
	// The listeners must exist before buildLayout, because the toggle getters hand them to the
	// ToggleSwitch when it is created.
	this.threadDumpListener = new ThreadDumpToggle();
	this.attachedFilesListener = new AttachedFilesToggle();
	buildLayout(context);
	pack();
	setLocationRelativeTo(parent);
    }

    private void buildLayout(TroubleshootingContext context) {
	// Seven columns (margins at 1 and 7, content at 2, 4 and 6 with gaps between) and fifteen
	// rows; rows 6 and 10 grow with the dialog.
	FormLayout layout =
		new FormLayout("6dlu, pref, 2dlu, pref, 2dlu, "
			+ "pref:grow:left, 6dlu", "6dlu, pref, 6dlu, pref, 4dlu, "
			+ "pref:grow, 6dlu, pref, 4dlu, " + "pref:grow, "
			+ "6dlu, pref, 4dlu, pref, 6dlu");
	// 2 System information panel
	// 4 Toggle thread dump
	// 6 Thread dump scroll area
	// 12 Email acknowledgement
	// 14 Buttons
	PanelBuilder builder = new PanelBuilder(layout);
	CellConstraints cc = new CellConstraints();
	// rcw(row, column, width): the panel spans columns 2 to 6 of row 2.
	builder.add(createSystemInfoPanel(context.getSystemInfo()), cc
		.rcw(2, 2, 5));
	builder.add(getThreadDumpToggle(false), cc.rc(4, 2));
	builder.addSeparator(stackTracesLabel, cc.rcw(4, 4, 3));
	builder.add(getThreadDumpScroll(), cc.rcw(6, 3, 4));
	// The email row appears only when the context carries an address, which the factory sets only
	// when acknowledgement was chosen.
	if (context.getEmailAddress() != null) {
	    builder.addLabel(acknowledgementEmailLabel, cc.rcw(12, 2, 2));
	    builder.addLabel(context.getEmailAddress(), cc.rcw(12, 4, 3));
	}
	builder.add(ButtonBarFactory.buildCloseBar(getCloseButton()), cc
		.rcw(14, 2, 5));
	// Starts with the dump hidden. Each call packs the dialog, and the constructor packs again
	// once the content pane is filled.
	attachedFilesListener.onDeselected();
	threadDumpListener.onDeselected();
	getContentPane().add(builder.getPanel());
    }

    /**
     * Lazily wraps the thread-dump area with an always-visible vertical scrollbar. Later calls
     * return the same pane, which is the one the toggle listener hides and shows.
     */
    private JScrollPane getThreadDumpScroll() {
	if (threadDumpScroll == null) {
	    threadDumpScroll =
		    new JScrollPane(createThreadDumpArea(context
			    .getThreadDumps()),
			    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	return threadDumpScroll;
    }

    private JScrollPane getAttachedFilesScroll() {
	if (this.attachedFilesScroll == null) {
	    this.attachedFilesScroll =
		    new JScrollPane(
			    createAttachedFilesArea(context
				    .getAttachedFiles()),
			    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}
	return attachedFilesScroll;
    }

    private ToggleSwitch getThreadDumpToggle(boolean selected) {
	if (threadDumpToggle == null) {
	    threadDumpToggle = new ToggleSwitch(true, this.threadDumpListener);
	}
	return threadDumpToggle;
    }

    private ToggleSwitch getAttachedFilesToggle(boolean selected) {
	if (this.attachedFilesToggle == null) {
	    this.attachedFilesToggle =
		    new ToggleSwitch(true, this.attachedFilesListener);
	}
	return this.attachedFilesToggle;
    }

    private JButton getCloseButton() {
	if (closeButton == null) {
	    closeButton = new JButton(closeLabel);
	    closeButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Disposing releases this dialog's window resources; the parent dialog stays open.
		    PreviewDialog.this.dispose();
		}
	    });
	}
	return closeButton;
    }

    /**
     * A read-only area of 4 rows by 40 columns, created once.
     */
    private JTextArea createAttachedFilesArea(ArrayList<File> attachedFiles) {
	if (this.attachedFilesArea == null) {
	    attachedFilesArea = new JTextArea(4, 40);
	    attachedFilesArea.setEditable(false);
	}
	return this.attachedFilesArea;
    }

    private JTextArea createThreadDumpArea(
	    Map<ThreadInfo, StackTraceElement[]> threadDumps) {
	// The text is built once, on first use. There is one block per thread, in the map's key order
	// (thread-ID order from the context). Each block has a header like "main(1) -- RUNNABLE", then
	// each frame on its own tab-indented line, then a blank line.
	if (threadDumpArea == null) {
	    threadDumpArea = new JTextArea(10, 40);
	    threadDumpArea.setEditable(false);
	    StringBuilder dump = new StringBuilder();
	    // The platform line separator keeps the line breaks native to the running system.
	    String lineSeparator = System.getProperty("line.separator");
	    for (ThreadInfo info : threadDumps.keySet()) {
		dump.append(info.getThreadName());
		dump.append("(");
		dump.append(info.getThreadId());
		dump.append(")");
		dump.append(" -- ");
		dump.append(info.getState().toString());
		dump.append(lineSeparator);
		for (StackTraceElement element : threadDumps.get(info)) {
		    dump.append(indent);
		    dump.append(element.toString());
		    dump.append(lineSeparator);
		}
		dump.append(lineSeparator);
	    }
	    threadDumpArea.setText(dump.toString());
	    // Moves the caret to the start so the scroll pane opens at the first thread rather than at
	    // the end of the text.
	    threadDumpArea.setCaretPosition(0);
	}
	return threadDumpArea;
    }

    private JPanel createSystemInfoPanel(SessionState systemInfo) {
	return new SystemInfoPanel(systemInfo);
    }

    /**
     * Shows or hides the thread-dump pane and re-packs so the dialog grows or shrinks to fit;
     * state-change events are ignored.
     */
    class ThreadDumpToggle implements ToggleListener {

	public void onDeselected() {
	    getThreadDumpScroll().setVisible(false);
	    pack();
	    PreviewDialog.this.repaint();
	}

	public void onSelected() {
	    getThreadDumpScroll().setVisible(true);
	    pack();
	    PreviewDialog.this.repaint();
	}

	public void onStateChanged(boolean state) {
	}

    }

    /**
     * Same show/hide and re-pack handling, applied to the attached-files pane.
     */
    class AttachedFilesToggle implements ToggleListener {

	public void onDeselected() {
	    getAttachedFilesScroll().setVisible(false);
	    pack();
	    PreviewDialog.this.repaint();
	}

	public void onSelected() {
	    getAttachedFilesScroll().setVisible(true);
	    pack();
	    PreviewDialog.this.repaint();
	}

	public void onStateChanged(boolean state) {
	}

    }

}
