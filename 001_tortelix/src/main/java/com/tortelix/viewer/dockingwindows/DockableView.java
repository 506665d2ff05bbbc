package com.tortelix.viewer.dockingwindows;

import com.tortelix.viewer.actions.ViewToggleAction;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

import net.infonode.docking.View;

/**
 * A docking view whose visible state can be toggled through a ViewToggleAction
 * and a corresponding checkbox menu item. Closing can be disabled.
 */
public class DockableView extends View {
	/* the view state is a toggle action that can be used to 'switch'
	 * the visible state of this DockableView (on/off) */
	private ViewToggleAction viewState;

	/* this corresponds with this view/state */
	private JCheckBoxMenuItem menuItem;

	public DockableView(String text, Icon icon, Component component,
			boolean isCloseable) {
		super(text, icon, component);

		// This only turns closing off. A closeable view keeps its default window properties.
		if (isCloseable == false) {
			getWindowProperties().setCloseEnabled(false);
		} // if
	} // c'tor


	/**
	 * Get the ViewState, created on first use
	 *
	 * @return the ViewToggleAction
	 */
	public ViewToggleAction getViewState() {
		// Built once, from the title at the time of the first call. Later calls return the same
		// action.
		if (this.viewState == null) {
			this.viewState = new ViewToggleAction(this.getTitle(), this);
		} // if

		return this.viewState;
	} // getViewState()


	/**
	 * Until this is called, getMenuItem returns null.
	 */
	public void setMenuItem(JCheckBoxMenuItem menuItem) {
		this.menuItem = menuItem;
	} // setMenuItem()


	/**
	 * Get the corresponding menuItem
	 *
	 * @return the menu item
	 */
	public JCheckBoxMenuItem getMenuItem() {
		return this.menuItem;
	} // getMenuItem()


	/**
	 * Use the title as text
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.getTitle();
	} // toString()

} // DockableView
