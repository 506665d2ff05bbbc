package com.tortelix.viewer.actions2;

import com.tortelix.search.SearchRequest;
import com.tortelix.eventbus.EventBus;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * Posts a URL command to the event bus when performed
 */
public class UrlAction extends AbstractAction {

	private String url;

	/**
	 * @param name
	 *            the text which appears on the button
	 * @param icon
	 *            the icon which appears on the button
	 * @param url
	 *            the URL to be opened
	 */
	public UrlAction(String name, Icon icon, String url) {
		super(name, icon);
		this.setUrl(url);
	}

	/**
	 * @param event
	 *            The action event that caused this action to be executed
	 *            <p>
	 *            Posts a <code>SearchRequest</code> for the URL to the event bus.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// The URL is read when the action fires, so setUrl after construction changes what is
		// posted. The URL is not checked and may be null.
		SearchRequest urlCommand = new SearchRequest(this.getUrl());

		EventBus.getInstance().post(urlCommand);
	}

	/**
	 * @return Returns the URL.
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * @param url
	 *            The URL to set.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

}
