/*
 * Action for one category: its label comes from the category name, its tooltip from the category
 * description, and a click announces the category on the shared event bus.
 */
package com.tortelix.viewer.actions;

import com.tortelix.eventbus.EventBus;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.events.CategorySelectedEvent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

public class CategoryAction extends AbstractAction {

	protected Category category;

	public CategoryAction(final Icon icon, Category category, boolean enabled) {
		super(category.getCategoryName(), icon);

		this.category = category;

		setShortDescription(category.getDescription());
	}

	protected void setShortDescription(String description) {
		putValue(Action.SHORT_DESCRIPTION, description);
	}

	public void actionPerformed(ActionEvent evt) {
		// Listeners on the bus, not this action, decide what selecting a category does.
		EventBus.getInstance().post(new CategorySelectedEvent(category));
	}
}
