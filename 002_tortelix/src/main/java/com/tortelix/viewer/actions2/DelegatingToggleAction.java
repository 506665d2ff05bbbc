package com.tortelix.viewer.actions2;

import com.tortelix.viewer.actions.ActionHandler;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Forwards the action on to another object for handling
 * 
 */
public class DelegatingToggleAction extends GroupToggleAction {
	private ActionHandler handler;

	public DelegatingToggleAction(ActionHandler actionHandler, String text,
			Icon icon, boolean enabled, boolean selected, int group) {
		super(text, icon, enabled, selected, group);
		this.handler = actionHandler;
	}

	public DelegatingToggleAction(ActionHandler actionHandler, String text,
			Icon icon, Icon selectedIcon, boolean enabled, boolean selected, int group) {
		super(text, icon, selectedIcon, enabled, selected, group);
		this.handler = actionHandler;
	}

	/**
	 * Forwards the action onto the action handler for further processing
	 * 
	 * @param event
	 *            The action event that caused this action to be executed.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Group selection and the icon are updated before the handler runs, so the handler sees
		// the new state. handler must be non-null.
		super.actionPerformed(event);
		this.handler.handleAction(event);
	}
}
