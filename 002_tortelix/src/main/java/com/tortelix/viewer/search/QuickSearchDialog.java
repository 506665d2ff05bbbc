/*
 * Dialog offering three choices, browser, all drive and cancel, plus a checkbox to stop it being
 * shown again. Each button hides the dialog and stores its choice in result. Callers read the
 * answer afterwards through isBrowserChosen, isAllDriveChosen and shouldShowAgain. Nothing here
 * makes the dialog modal, so the caller must read the answer only once a button has hidden it.
 */
package com.tortelix.viewer.search;

import com.tortelix.common.ResourcesSingleton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.resources.Messages;

public class QuickSearchDialog extends JDialog {

	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	private static final String titleText = messages.getMessage("QuickSearchDialog.title");
	private static final String labelText = messages.getMessage("QuickSearchDialog.label.text");
	private static final String browserText = messages.getMessage("QuickSearchDialog.button.browser.text");
	private static final String allDriveText = messages.getMessage("QuickSearchDialog.button.allDrive.text");
	private static final String cancelText = messages.getMessage("QuickSearchDialog.button.cancel.text");
	private static final String dontShowText = messages.getMessage("QuickSearchDialog.checkBox.dontShow.text");
    /**
     * Distinct codes for the three outcomes; the code only ever tests them for equality.
     */
    private final static int RESULT_CANCEL = 0;
    private final static int RESULT_ALL_DRIVE = 1;
    private final static int RESULT_BROWSER = 2;

	private JButton browserButton;
	private JButton allDriveButton;
	private JButton cancelButton;
	private JCheckBox dontShowCheckBox;
	/**
	 * Starts as cancel, so closing the window without pressing a button leaves both
	 * isBrowserChosen and isAllDriveChosen false.
	 */
	private int result = RESULT_CANCEL;

	
	public QuickSearchDialog() {
		buildUi();
	}
	
	private void buildUi() {
		setTitle(titleText);
		setLayout(new MigLayout());
		
		// "wrap unrelated" ends a row with a wider gap below it, so the label and the checkbox
		// each get their own row around the row of three buttons, and "spanx" lets the checkbox
		// span all their columns.
		add(new JLabel(labelText), "wrap unrelated");
		add(getBrowserButton(), "");
		add(getAllDriveButton(), "");
		add(getCancelButton(), "wrap unrelated");
		add(getDontShowCheckBox(), "spanx");
		pack();
	}
	
	private JCheckBox getDontShowCheckBox() {
		if (dontShowCheckBox == null) {
			dontShowCheckBox = new JCheckBox(dontShowText);
		}
		return dontShowCheckBox;
	}
	
	private JButton getAllDriveButton() {
		if (allDriveButton == null) {
			allDriveButton = new JButton(allDriveText);
			allDriveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
					result = RESULT_ALL_DRIVE;
				}
			});
		}
		return allDriveButton;
	}
	
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(cancelText);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
					result = RESULT_CANCEL;
				}
			});
		}
		return cancelButton;
	}
	
	private JButton getBrowserButton() {
		if (browserButton == null) {
			browserButton = new JButton(browserText);
			browserButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
					result = RESULT_BROWSER;
				}
			});
		}
		return browserButton;
	}
    
    public boolean isBrowserChosen() {
        return result == RESULT_BROWSER;
    }
    
    public boolean isAllDriveChosen() {
        return result == RESULT_ALL_DRIVE;
    }
    
    /**
     * True unless the user ticked the checkbox; the box is read directly, so its state counts even
     * when the dialog was cancelled.
     */
    public boolean shouldShowAgain() {
        return !getDontShowCheckBox().isSelected();
    }
	
}
