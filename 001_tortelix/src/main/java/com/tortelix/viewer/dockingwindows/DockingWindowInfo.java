package com.tortelix.viewer.dockingwindows;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Describes one docking window: its id, title, icon, content component and its visible and
 * minimized flags.
 */
public class DockingWindowInfo {
	private int windowId;
	private String title;
	private Icon icon;
	private Component component;
	private boolean visible;
	private boolean minimized;
	
	/**
	 * When showTitle is false the title stays null. minimized is never set by a constructor, so it
	 * starts false.
	 */
	public DockingWindowInfo(int windowId, String title, Icon icon,
			Component component, boolean showTitle, boolean visible) {
		setWindowId(windowId);
		if (showTitle)
			setTitle(title);
		setIcon(icon);
		setComponent(component);
		setVisible(visible);
	}
	/**
	 * Shows the title and starts visible.
	 */
	public DockingWindowInfo(int windowId, String title, Icon icon, Component component) {
		this(windowId, title, icon, component, true, true);
	}
	
	public DockingWindowInfo(int windowId, String title, Icon icon,
			Component component, boolean visible) {
		this(windowId, title, icon, component, true, visible);
	}
	/**
	 * @return the windowId
	 */
	public int getWindowId() {
		return windowId;
	}
	/**
	 * @param windowId the windowId to set
	 */
	public void setWindowId(int windowId) {
		this.windowId = windowId;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the icon
	 */
	public Icon getIcon() {
		return icon;
	}
	/**
	 * @param icon the icon to set
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
	}
	/**
	 * @return the component
	 */
	public Component getComponent() {
		return component;
	}
	/**
	 * @param component the component to set
	 */
	public void setComponent(Component component) {
		this.component = component;
	}
	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}
	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	/**
	 * The visible flag is what the frame passes as its view's closable flag: a window that is
	 * listed in the Window menu can be closed and reopened by the user.
	 * 
	 * @return True if the user may close this window; False otherwise
	 */
	public boolean isClosable() {
		return visible;
	}
	/**
	 * @return True if this window is minimized; False otherwise
	 */
	public boolean isMinimized() {
		return minimized;
	}
	/**
	 * @param minimized True if this window is minimized; False otherwise
	 */
	public void setMinimized(boolean minimized) {
		this.minimized = minimized;
	}
	
	
}
