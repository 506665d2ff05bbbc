package com.tortelix.viewer.actions2;

import com.tortelix.eventbus.EventBus;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.dockingwindows.MainFrame;
import com.tortelix.viewer.events.CategorySelectedEvent;
import com.tortelix.viewer.events.CrawlerCategorySelectedEvent;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class CategoryAction extends AbstractAction {
	protected Category category;

	public CategoryAction(Icon icon, Category category, boolean enabled) {
		// The action's name comes from the category name, and its tooltip from the category
		// description.
		super(category.getCategoryName(), icon);
		this.category = category;
		this.setDescription(category.getDescription());
	}

	/**
	 * Adds a short description of the action, usually to use
	 * as a tool tip.
	 * 
	 * @param shortDescription
	 *            A string describing the action.
	 */
	protected void setDescription(String shortDescription) {
		putValue(SHORT_DESCRIPTION, shortDescription);
	}

	/**
	 * Posts the selected category to the event bus, or shows the evaluation
	 * mode message when in offline mode.
	 * 
	 * @param event
	 *            The action event that caused this action to be executed.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// If offline mode, show the evaluation mode message
		if (Controller.isOfflineMode()) {
			MainFrame.showEvaluationModeMessage();
		} else if (Controller.isInSession()) {
			// In a session, post a crawler category selection event
			EventBus.getInstance().post(new CrawlerCategorySelectedEvent(category));
		} else {
			// Otherwise, post a category selection event
			EventBus.getInstance().post(new CategorySelectedEvent(category));
		}
	}

}
