/*
 * A Swing action that holds a URL string and, each time it fires, hands the current string to
 * BrowserLauncher.open, so later calls to setUrlToLoad change what the next activation opens.
 */
package com.tortelix.common;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * This action launches a web browser pre-directed at an html page.
 * In order to use this action, a String corresponding to the web location
 * must be provided.
 */
public class LaunchHTMLAction extends AbstractAction {

	protected String urlToLoad;
	protected boolean bAllowBrowsing;
	
	public LaunchHTMLAction(String name, Icon icon, String urlToLoad) {
		// The name and icon are stored as action properties that buttons and menu items bound to
		// this action display.
		super(name, icon);
		setUrlToLoad(urlToLoad);
	}

	public void actionPerformed(ActionEvent e) {
		// The URL is read when the event fires, not when the action is built.
		BrowserLauncher.open(getUrlToLoad());
	}
	/**
	 * @return the urlToLoad
	 */
	public String getUrlToLoad() {
		return urlToLoad;
	}
	/**
	 * @param urlToLoad the urlToLoad to set
	 */
	public void setUrlToLoad(String urlToLoad) {
		this.urlToLoad = urlToLoad;
	}
}
