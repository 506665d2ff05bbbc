package com.tortelix.viewer.dockingwindows;

import java.awt.Component;

import javax.swing.Icon;

/**
 * This is a specialization of the DockingWindowInfo class that also has 2 icons,
 * so that toggles (menu checkbox items, for example) can display alternating
 * icons.
 */
public class IconView extends DockingWindowInfo {
	/** the second icon */
	private Icon icon2;

	/** the view component, if it is Closable */
	private Closable tabComponent;


	/**
	 * c'tor
	 */
	public IconView(int type, String label, Component view, Icon icon1, Icon icon2) {
		// The superclass takes the icon before the view, unlike this constructor's argument order.
		super(type, label, icon1, view);

		// For a view that is not Closable, tabComponent stays null, so callers must check for null
		// before using it.
		if (view instanceof Closable) {
			/* NOTE: keep this so we can check for 'show/hide'
			 * before activating the toggle action */
			this.setTabComponent((Closable)view);
		} // if

		this.setIcon2(icon2);
	} // c'tor


	/**
	 * @return the icon
	 */
	public Icon getIcon2() {
		return this.icon2;
	} // getIcon2()


	/**
	 * @param icon2 the icon to set
	 */
	public void setIcon2(Icon icon2) {
		this.icon2 = icon2;
	} // setIcon2()


	/**
	 * @return the tabComponent
	 */
	public Closable getTabComponent() {
		return this.tabComponent;
	} // getTabComponent()


	/**
	 * @param tabComponent the tabComponent to set
	 */
	public void setTabComponent(Closable tabComponent) {
		this.tabComponent = tabComponent;
	} // setTabComponent()


	/**
	 * Delegator for super.setIcon(icon).
	 *
	 * Set icon
	 *
	 * @param icon
	 */
	public void setViewIcon(Icon icon) {
		// This changes only the primary icon. icon2 is kept separately and is not applied here.
		this.setIcon(icon);
	} // setViewIcon()


	/**
	 * @see setViewIcon(Icon)
	 *
	 * @return the icon
	 */
	public Icon getViewIcon() {
		return this.getIcon();
	} // getViewIcon()

} // IconView
