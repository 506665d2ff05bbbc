/*
 * Extends the toggle action so that each click first gets the inherited selection and icon update,
 * then calls back into a supplied listener.
 */
package com.tortelix.viewer.actions;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import com.tortelix.viewer.listener.ActionCallback;

public class CallbackToggleAction extends ToggleAction {

	private ActionCallback callback;

	public CallbackToggleAction(ActionCallback callback, String actionName, Icon icon, boolean enabled,
			boolean selected, int group) {
		super(actionName, icon, enabled, selected, group);

		this.callback = callback;
	}

	public CallbackToggleAction(ActionCallback callback, String actionName, Icon icon, Icon selectedIcon,
			boolean enabled, boolean selected, int group) {
		super(actionName, icon, selectedIcon, enabled, selected, group);

		this.callback = callback;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		super.actionPerformed(evt);
		// Runs after the superclass call, so the callback already sees the new state through
		// isSelected; a null callback fails here on every click.
		callback.onAction(evt);
	}
}
