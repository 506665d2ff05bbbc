/*
 * Modal progress dialog for the offline replay in OfflineDatastore, which sets the total, reports
 * each record as its replay starts and ends with a finished or an error message. Closing while
 * completed is below total asks for confirmation, and a yes stops the owner's submission queue
 * before the dialog is disposed.
 */
package com.tortelix.viewer.offline;

import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.dialog.MessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.resources.Messages;

public class OfflineSubmitDialog extends JDialog implements ActionListener {
	private JProgressBar progressBar;
	private JButton closeButton;
	private JTextField messageField;
	
	/**
	 * Needed only so that a confirmed early close can call stopSubmitting.
	 */
	private OfflineDatastore owner;
	
	/**
	 * Set once per replay; completed rises by one for each reported record, so the bar reads 2 of
	 * 5 after two reports.
	 */
	private int total;
	private int completed;
	
	private static final Color highlightColor = new Color(126, 205, 251);
	private static final Color defaultBackground = UIManager.getColor("JPanel.background");
	private static final Color errorColor = Color.red;
	
	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer", true);
	
	public OfflineSubmitDialog(OfflineDatastore owner, Frame parent) {
		// The final true makes the dialog modal, so the datastore's setVisible call blocks until
		// the dialog is closed.
		super(parent, messages.getMessage("offline.submit.title", true), true);
		setSize(new Dimension(600, 400));
								
		this.owner = owner;
		
		closeButton = new JButton(messages.getMessage("button.text.close"));
		closeButton.setActionCommand("close");
		closeButton.addActionListener(this);
		
		messageField = new JTextField();
		messageField.setMargin(new Insets(5, 5, 5, 5));
		messageField.setEditable(false);
		messageField.setBackground(highlightColor);
		
		JPanel contentPanel = new JPanel();
		getContentPane().add(contentPanel);
		contentPanel.setLayout(new BorderLayout());
		
		JPanel controlPanel = new JPanel();
		controlPanel.add(closeButton);
		
		progressBar = new JProgressBar(0, 100);
		controlPanel.add(progressBar);
		
		contentPanel.add(controlPanel, BorderLayout.PAGE_START);
		contentPanel.add(messageField, BorderLayout.SOUTH);
		
		add(contentPanel);
	}
	
	/**
	 * The icon is drawn before the inherited painting, and the panel is non-opaque, so that
	 * painting leaves the image visible; the preferred size is the image's own width and height.
	 */
	private JPanel createImagePanel(final ImageIcon icon) {
		JPanel panel = new JPanel() {
			protected void paintComponent(Graphics g1) {
				g1.drawImage(icon.getImage(), 0, 0, null);
				super.paintComponent(g1);
			}
		};
		
		int height = icon.getImage().getHeight(null);
		int width = icon.getImage().getWidth(null);
 		
		panel.setOpaque(false);
		panel.setPreferredSize(new Dimension(width, height));
		
		return panel;
	}
	
	/**
	 * This and the two show methods are called from the replay thread; their work runs on the
	 * event thread, in call order, where the close button reads the count.
	 */
	public void reportProgress(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				messageField.setText(message);
		
				// The count rises when a record's replay starts, before its commands are sent.
				progressBar.setValue(++completed);
			}
		});
	}
	
	public void setTotal(int total) {
		this.total = total;
		
		progressBar.setMaximum(total);
		progressBar.setValue(0);
		// Shows the default percentage text, for example 40% after 2 of 5 records.
		progressBar.setStringPainted(true);
	}
	
	public void showFinished() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setCursor(null);
				// A total of 1 selects the singular message; any other total, 0 included, uses the
				// plural one with the count filled in.
				if (total == 1)
					messageField.setText(messages.getMessage("offline.submit.one.finishedMessage", total));
				else
					messageField.setText(messages.getMessage("offline.submit.finishedMessage", total));
		
				messageField.setBackground(defaultBackground);
			}
		});
	}
	
	public void showError(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setCursor(null);
				messageField.setText(message);
				messageField.setBackground(errorColor);
			}
		});
	}
	
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equalsIgnoreCase("close")) {
			// While fewer records have been reported than the total, closing needs confirmation;
			// once the counts match, the dialog simply closes.
			if (completed != total) {
				new MessageDialog(
						this, 
						messages.getMessage("Offline.submit.cancel.title"),
						messages.getMessage("Offline.submit.cancel.areYouSure"),
						new AbstractAction(messages.getMessage("Controller.yes")) {
							public void actionPerformed(ActionEvent e) {
								// Stops the replay loop; a record already being sent is finished
								// first, because the queue is checked only between records.
								owner.stopSubmitting();
								setVisible(false);
								dispose();
							}	
						},
						new AbstractAction(messages.getMessage("Controller.no")) {
							public void actionPerformed(ActionEvent e) {
								//do nothing
							}	
						}).setVisible(true);
			} else {
				setVisible(false);
				dispose();
			}
		}
	}
}
