/*
 * Displays a dialog titled with the generating message, naming the report in its prompt through
 * the message bundle. It uses a BorderLayout: the prompt at the top, an optional progress bar in
 * the center and a right-aligned Cancel button at the bottom. It is also a property change
 * listener.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.common.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.commons.resources.Messages;

/**
 * Dialog shown while a report is being generated.
 */
public class ReportProgressDialog extends JDialog implements PropertyChangeListener {
    /**
     * Declared above the text constants because static fields initialize in textual order, and
     * those constants need it.
     */
    private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true);

	private static final String cancelButtonText = ReportProgressDialog.messages.getMessage("button.text.cancel");
	private static final String generatingTitle = ReportProgressDialog.messages.getMessage("DockingWindowsFrame.prompt.report.generating");

    private JButton cancelButton;

	/**
	 * c'tor
	 */
	public ReportProgressDialog(String reportName) {
		super();

		/* dialog configuration */
		this.setTitle(ReportProgressDialog.generatingTitle);

		this.getContentPane().setLayout(new BorderLayout());

		/* prompt part */
		this.getContentPane().add(new JLabel(messages.getMessage("ReportGeneratorProgress.prompt.report", reportName)),
				BorderLayout.NORTH);

		/* progress part, only when there is a progress bar */
		JProgressBar progressBar = this.createProgressBar();
		// The center slot is filled only when createProgressBar returns a bar; otherwise the
		// prompt and the button panel sit directly against each other.
		if (progressBar != null) {
			this.getContentPane().add(progressBar, BorderLayout.CENTER);
		} // if

		/* buttons */
		this.getContentPane().add(this.createButtonPanel(), BorderLayout.SOUTH);
	} // c'tor


	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		buttonPanel.add(this.getCancelButton());

		return buttonPanel;
	} // createButtonPanel()


	/**
	 * Created on first call and cached, so the listener is attached once no matter how often this
	 * is called.
	 */
	private JButton getCancelButton() {
		if (this.cancelButton == null) {
			this.cancelButton = new JButton(ReportProgressDialog.cancelButtonText);
			this.cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// cancel has no effect
				} // actionPerformed()
			});
		} // if

		return this.cancelButton;
	} // getCancelButton()


	private JProgressBar createProgressBar() {
		JProgressBar progressBar = null;
		return progressBar;
	} // createProgressBar()


	/**
	 * Progress events are ignored.
	 *
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {

	} // propertyChange()

} // ReportProgressDialog
