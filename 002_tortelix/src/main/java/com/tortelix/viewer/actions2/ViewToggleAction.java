package com.tortelix.viewer.actions2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import net.infonode.docking.View;

/**
 * ViewToggle Action allows toggling on/of a particular view represented by the
 * <code>View</code> object.
 * 
 */
public class ViewToggleAction extends AbstractAction {

	protected View view;

	protected JFrame frame;

	private boolean wasMinimized;

	/**
	 * Creates the ViewToggleAction
	 * 
	 * @param name
	 *            display name
	 * @param view
	 *            view to toggle
	 */
	public ViewToggleAction(String name, View view) {
		super(name);
		this.setView(view);
	}

	/**
	 * Toggles the state of the view
	 * 
	 * @param event
	 *            The action event that caused this action to be executed.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// If the view is not in the window (closed, or never placed by the
		// layout), restore it (and minimize it again if it was minimized when
		// closed), otherwise close it and note its minimization state. A view
		// behind another tab is in the window although it is not showing.
		if (this.view.getRootWindow() == null) {
			this.view.restore();
			if (this.wasMinimized) {
				this.view.minimize();
			}
		} else {
			// Note minimization state before closing and then close it
			this.wasMinimized = this.view.isMinimized();
			this.view.close();
		}
	}

	/**
	 * @return the view
	 */
	public View getView() {
		return this.view;
	}

	/**
	 * @param view
	 *            the view to set
	 */
	public void setView(View view) {
		this.view = view;
	}

}
