/*
 * A Swing action with a label and icon that, when triggered, passes its stored URL to
 * BrowserLauncher.open.
 */
package com.tortelix.viewer.actions2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;


public class OpenUrlAction extends AbstractAction {
	protected String	url;
	protected boolean	enabled;
	
	public OpenUrlAction(String name, Icon icon, String url) {
		super(name, icon);
		this.setUrl(url);
	}
	
	/**
	 * The URL is read when the action fires, so calling setUrl after construction changes the
	 * target.
	 */
	public void actionPerformed(ActionEvent e) {
		BrowserLauncher.open(this.getUrl());
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
}
