/*
 * Shows a preview of a TroubleshootingContext: a system-information panel for its session state, a
 * collapsible pane with its thread dump as text, the acknowledgement email when present, and a
 * Close button. Components are built lazily by getters and cached in fields. The two
 * CollapsibleListener inner classes hide or show the scroll panes and repack the window. The
 * constructor creates those listeners before building the layout, because the toggle bar is
 * created with one of them, and the layout then hides both sections.
 */
package com.tortelix.viewer.troubleshooting;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ButtonBar;
import com.tortelix.common.CollapsibleListener;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.viewer.report.SystemInfoPanel;
import com.tortelix.viewer.model.SessionState;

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

import org.apache.commons.resources.Messages;

public class ContextPreviewDialog extends JDialog {
	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	private static final String closeButtonText = messages.getMessage("button.text.close");
	private static final String ackEmailLabelText = messages.getMessage("PreviewTroubleshootingContextDlg.label.text.ack.email");
	private static final String stackTracesLabelText = messages.getMessage("PreviewTroubleshootingContextDlg.label.text.stackTraces");
	private static final String titleText = messages.getMessage("PreviewTroubleshootingContextDlg.title");
	/**
	 * Prefix that indents each stack frame under its thread's header line.
	 */
	private static final String indent = "\t";
	private JButton closeButton;
	private JTextArea filesArea;
	private JTextArea stackTracesArea;
	private ButtonBar stackTracesToggle;
	private ButtonBar filesToggle;
	private TroubleshootingContext context;
	private JScrollPane stackTracesScroll;
	private CollapsibleListener stackTracesCollapser;
	private CollapsibleListener filesCollapser;
	private JScrollPane filesScroll;

	/**
	 * pack runs after the layout is built so that the dialog is sized to its content.
	 */
	public ContextPreviewDialog(JDialog owner, TroubleshootingContext context) {
		super(owner);
		this.context = context; 
		setTitle(titleText);
		stackTracesCollapser = new StackTracesCollapser();
		filesCollapser = new FilesCollapser();
		buildLayout(context);
		pack();
		setLocationRelativeTo(owner);
	}

	private void buildLayout(TroubleshootingContext context) {
		// rcw(row, col, width) spans width columns starting at col, so the report panel at (2, 2,
		// 5) covers columns 2 to 6, everything between the 6dlu margins.
		FormLayout layout = new FormLayout("6dlu, pref, 2dlu, pref, 2dlu, pref:grow:left, 6dlu", 
				"6dlu, pref, 6dlu, pref, 4dlu, pref:grow, 6dlu, pref, 4dlu, pref:grow, 6dlu, pref, 4dlu, pref, 6dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		builder.add(createReportPanel(context.getReportModel()), cc.rcw(2, 2, 5));
		builder.add(getStackTracesToggle(false), cc.rc(4, 2));
		builder.addSeparator(stackTracesLabelText, cc.rcw(4, 4, 3));
		// Starting in column 3, one column to the right of the toggle, indents the trace pane
		// beneath its heading.
		builder.add(getStackTracesScroll(), cc.rcw(6, 3, 4));
		// This row is shown only when the context has an address, and the factory sets one only
		// when acknowledgement was selected.
		if (context.getEmailAddress() != null) {
			builder.addLabel(ackEmailLabelText, cc.rcw(12, 2, 2));
			builder.addLabel(context.getEmailAddress(), cc.rcw(12, 4, 3));			
		}
		builder.add(ButtonBarFactory.buildCloseBar(getCloseButton()), cc.rcw(14, 2, 5));
		// Both sections start hidden, and collapsed() also creates each scroll pane on first use
		// through its getter.
		filesCollapser.collapsed();
		stackTracesCollapser.collapsed();
		getContentPane().add(builder.getPanel());
	}


	/**
	 * Hides or shows the stack-trace pane and repacks, so the dialog shrinks or grows to fit it.
	 */
	class StackTracesCollapser implements CollapsibleListener {
		public void collapsed() {
			getStackTracesScroll().setVisible(false);
			pack();
			repaint();
		}

		public void expanded() {
			getStackTracesScroll().setVisible(true);
			pack();
			repaint();
		}

		public void toggled(boolean isCollapsed) {

		}
	}
	
	class FilesCollapser implements CollapsibleListener {
		public void collapsed() {
			getFilesScroll().setVisible(false);
			pack();
			repaint();
		}

		public void expanded() {
			getFilesScroll().setVisible(true);
			pack();
			repaint();
		}

		public void toggled(boolean isCollapsed) {

		}
	}
	
	private JScrollPane getStackTracesScroll() {
		if (stackTracesScroll == null) {
			// Built once, with text taken from the context's thread dump at that moment, and not
			// refreshed later.
			stackTracesScroll = new JScrollPane(getStackTracesArea(context.getThreadStackTraces()), 
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}
		return stackTracesScroll;
	}
	
	private JScrollPane getFilesScroll() {
		if (filesScroll == null) {
			filesScroll = new JScrollPane(getFilesArea(context.getAttachments()),
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}
		return filesScroll;
	}

	private ButtonBar getStackTracesToggle(boolean isCollapsed) {
		if (stackTracesToggle == null) {
			stackTracesToggle = new ButtonBar(true, stackTracesCollapser);
		}
		return stackTracesToggle;
	}
	
	private ButtonBar getFilesToggle(boolean isCollapsed) {
		if (filesToggle == null) {
			filesToggle = new ButtonBar(true, filesCollapser);
		}
		return filesToggle;
	}

	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(closeButtonText);
			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		}
		return closeButton;
	}

	private JTextArea getFilesArea(ArrayList<File> attachedFiles) {
		if (filesArea == null) {
			filesArea = new JTextArea(4, 40);
			filesArea.setEditable(false);
		}
		return filesArea;
	}
	
	/**
	 * Each thread becomes a header line, then its frames indented by one tab, then a blank line,
	 * in the map's key order. For the TreeMap from TroubleshootingContext that order is ascending
	 * thread id. A thread main with id 1 in state RUNNABLE gets the header main(1) -- RUNNABLE.
	 */
	private JTextArea getStackTracesArea(Map<ThreadInfo, StackTraceElement[]> threadStackTraces) {
		if (stackTracesArea == null) {
			stackTracesArea = new JTextArea(10, 40);
			stackTracesArea.setEditable(false);
			StringBuilder builder = new StringBuilder();
			String newline = System.getProperty("line.separator");
			for (ThreadInfo threadInfo : threadStackTraces.keySet()) {
				builder.append(threadInfo.getName()).append("(").append(threadInfo.getId()).append(")")
				.append(" -- ").append(threadInfo.getState().toString()).append(newline);
				for (StackTraceElement element : threadStackTraces.get(threadInfo)) {
					builder.append(indent).append(element.toString()).append(newline);
				}
				builder.append(newline);
			}
			stackTracesArea.setText(builder.toString());
			// Puts the caret at the start so that the pane opens on the first thread.
			stackTracesArea.setCaretPosition(0);
		}
		return stackTracesArea;
	}

	private JPanel createReportPanel(SessionState reportModel) {
		return new SystemInfoPanel(reportModel);
	}
}
