/*
 * Contract for an object that reacts to a Swing ActionEvent passed to handleAction.
 */
package com.tortelix.viewer.actions;

import java.awt.event.ActionEvent;

public interface ActionHandler {
	public void handleAction(ActionEvent event);
}
