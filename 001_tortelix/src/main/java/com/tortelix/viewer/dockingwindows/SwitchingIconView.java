package com.tortelix.viewer.dockingwindows;

import java.awt.Component;

import javax.swing.Icon;

/**
 * This is a DockableView that can switch icons (for menu checkbox items, for example)
 * based on its state (as provided by <code>stateProvider</code>). This
 * corresponds with the icon portion of the tab for this view.
 *
 * @see DockableView
 */
public class SwitchingIconView extends DockableView {
	/** the icon used when the state provider can close */
	protected Icon normalIcon;
	/** the icon used otherwise, also the initial icon */
	protected Icon selectedIcon;

	/** this provides the state of this view */
	protected Closable stateProvider;


	/**
	 * c'tor
	 *
	 * @param text
	 * @param normalIcon
	 * @param selectedIcon
	 * @param component
	 * @param stateProvider
	 * @param isCloseable
	 */
	public SwitchingIconView(String text, Icon normalIcon, Icon selectedIcon,
			Component component, Closable stateProvider, boolean isCloseable) {
		// The view starts with selectedIcon, which holds until updateIcon is first called.
		super(text, selectedIcon, component, isCloseable);
		this.normalIcon = normalIcon;
		this.selectedIcon = selectedIcon;

		/* NOTE: make sure we can get to this, so we can check for 'show/hide'
		 * before activating the toggle action */
		this.stateProvider = stateProvider;
	} // c'tor


	/**
	 * Call this on show/hide to swap the view icons
	 */
	public void updateIcon() {
		Icon newIcon = this.selectedIcon;
		// With no state provider, the icon is always selectedIcon. normalIcon is used only when
		// canClose returns true.
		if ((this.stateProvider != null) && (this.stateProvider.canClose())) {
			newIcon = this.normalIcon;
		} // if
		this.getViewProperties().setIcon(newIcon);
	} // updateIcon()

} // SwitchingIconView
