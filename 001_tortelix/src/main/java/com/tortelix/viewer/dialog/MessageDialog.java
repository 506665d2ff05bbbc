/*
 * Builds an always-on-top Swing dialog that shows a message, optionally with an icon on its left,
 * above a right-aligned row with one button per supplied action. Each constructor adds its content
 * first, then packs and centres the dialog over the owner.
 */
package com.tortelix.viewer.dialog;

import com.tortelix.viewer.IconUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog extends JDialog {

	private JPanel buttonPanel;

	public MessageDialog(Component aOwner, String aIcon, String aMessage, String aTitle, AbstractAction... aActions) {
		setAlwaysOnTop(true);
		setTitle(aTitle);
		setLayout(new BorderLayout());

		add(new JLabel(IconUtils.loadScaledIcon(aIcon, 67, 108)), BorderLayout.WEST);
		add(new JLabel(aMessage), BorderLayout.CENTER);
		add(createButtonPanel(aActions), BorderLayout.SOUTH);

		// Sizes the dialog to the components added above, so it must follow the adds; centring
		// on the owner needs that size.
		pack();
		setLocationRelativeTo(aOwner);
	}

	/**
	 * Same layout without the icon, so the packed size comes from the message and the buttons
	 * alone.
	 */
	public MessageDialog(Component aOwner, String aMessage, String aTitle, AbstractAction... aActions) {
		setAlwaysOnTop(true);
		setTitle(aTitle);
		setLayout(new BorderLayout());

		add(new JLabel(aMessage), BorderLayout.CENTER);
		add(createButtonPanel(aActions), BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(aOwner);
	}

	/**
	 * Builds the button row on the first call and returns the cached panel after that, so actions
	 * passed to any later call are not added. An empty action array yields an empty row.
	 */
	private JPanel createButtonPanel(AbstractAction[] aActions) {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			for (AbstractAction action : aActions) {
				JButton button = new JButton(action);
				buttonPanel.add(button);
			}
		}
		return buttonPanel;
	}

}
