/*
 * Action that, when fired, posts a search request for its stored item string on the shared event
 * bus; setItem changes what later clicks search for.
 */
package com.tortelix.viewer.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

import com.tortelix.search.SearchRequest;
import com.tortelix.eventbus.EventBus;

public class SearchAction extends AbstractAction {

	private String item;

	public SearchAction(String name, final Icon icon, String item) {
		super(name, icon);
		setItem(item);
	}

	public void actionPerformed(ActionEvent evt) {
		EventBus.getInstance().post(new SearchRequest(getItem()));
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

}
