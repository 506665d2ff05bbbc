/*
 * Builds a single row of toggle buttons, one per category option, and publishes a
 * CategoryChangedEvent on the EventBus when a click moves the selection to a different category.
 * Buttons are created lazily by getPanel and stored in a map keyed by category id, so
 * selectUnknown, selectButton and deselectButton find nothing until getPanel has run. Each button
 * also carries a count that selectButton raises, deselectButton lowers and resetButtons sets back
 * to zero.
 */
package com.tortelix.viewer;

import com.tortelix.eventbus.EventBus;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.events.CategoryChangedEvent;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class CategoryFilterPanel implements ActionListener {
	
	protected static final String CHILD_ICON = "images/categories/child.gif";
	protected static final String SAFE_ICON = "images/categories/safe.gif";
	protected static final String UNKNOWN_ICON = "images/categories/unknown.gif";
	protected static final String EXPLICIT_ICON = "images/categories/explicit.gif";
	protected static final String FAMILY_ICON = "images/categories/safe.gif";

	/**
	 * Starts as UNKNOWN, matching the only option selected by default, so a first click on that
	 * button publishes no event.
	 */
	private Category currentCategory = Category.UNKNOWN;

	/**
	 * Adding every button to one ButtonGroup keeps at most one of them selected at a time.
	 */
	private ButtonGroup buttonGroup;
	private JPanel panel;

	private HashMap<Integer,CategoryToggleButton> buttons = new HashMap<Integer,CategoryToggleButton>();
	
	public CategoryFilterPanel() {
		
	}
	
	public void resetButtons() {
		Collection<CategoryToggleButton> buttons = getButtons().values();
		for (CategoryToggleButton b : buttons) {
			b.setCount(0);
		}
	}
	
	public void selectUnknown() {
		resetButtons();
		currentCategory = Category.UNKNOWN;
		// Looked up by the E_UNKNOWN ordinal rather than by Category.getId as selectButton does.
		// Because currentCategory is already UNKNOWN, the actionPerformed fired by doClick
		// publishes no event if the button's category equals Category.UNKNOWN.
		CategoryToggleButton button = buttons.get(Category.E_CATEGORY.E_UNKNOWN.ordinal());
		if (button != null) {
			button.doClick();
		}	
	}
	
	public void selectCategory(Category cat) {
		selectButton(cat.getId());
	}
	
	/**
	 * Ids with no button, including every id before getPanel has run, are silently ignored.
	 */
	public void selectButton(int id) {
		CategoryToggleButton button = (CategoryToggleButton)getButtons().get(id);
		if (button != null) {
			button.increment();
		}
	}
	
	public void deselectCategory(Category cat) {
		deselectButton(cat.getId());
	}
	
	private void deselectButton(int id) {
		CategoryToggleButton button = (CategoryToggleButton)getButtons().get(id);
		if (button != null) {
			button.decrement();
		}		
	}

	/**
	 * @return the buttons
	 */
	public HashMap<Integer,CategoryToggleButton> getButtons() {
		return buttons;
	}
	
	private CategoryToggleButton createButton(ImageIcon icon, Category category, boolean selectedByDeafult) {
		return new CategoryToggleButton(icon, category, selectedByDeafult);
	}
	
	public JPanel getPanel() {
		if (panel == null) {
			buttonGroup = new ButtonGroup();
			// GridLayout(1, 0) means one row with as many columns as there are buttons.
			panel = new JPanel(new GridLayout(1, 0));
			for (CategoryOption option : categoryOptions) {
				CategoryToggleButton button = createButton(
						IconUtils.loadScaledIcon(option.getIconPath(), 32, 32),
						option.getCategory(), option.isSelectedByDefault());
						button.addActionListener(this);
						getButtons().put(button.getCategoryId(), button);
						buttonGroup.add(button);
						panel.add(button);
			}
		}
		return panel;
	}

	public void actionPerformed(ActionEvent e) {
		CategoryToggleButton sourceButton = ((CategoryToggleButton)e.getSource());
		// Clicking the button of the category already current does nothing; otherwise the event
		// carries both the old and the new category.
		if (!currentCategory.equals(sourceButton.getCategory())) {
			Category old = this.currentCategory;
			this.currentCategory = sourceButton.getCategory(); 
			EventBus.getInstance().publish(new CategoryChangedEvent(old, this.currentCategory));
		}
	}

	/**
	 * Array order sets the left-to-right order of the buttons built by getPanel.
	 */
	CategoryOption[] categoryOptions = {
			new CategoryOption(UNKNOWN_ICON, Category.UNKNOWN, true),
			new CategoryOption(SAFE_ICON, Category.SAFE, false),
			new CategoryOption(EXPLICIT_ICON, Category.EXPLICIT, false),
			new CategoryOption(CHILD_ICON, Category.CHILD, false),
			new CategoryOption(FAMILY_ICON, Category.FAMILY, false),
			};

	private static class CategoryOption {
		protected String iconPath;
		protected Category category;
		protected boolean selectedByDefault;
		protected String caption;
		
		public CategoryOption(String iconPath, Category category, boolean sel) {
			this.iconPath = iconPath;
			this.category = category;
			this.selectedByDefault = sel;
		}
		
		public String getIconPath() {
			return iconPath;
		}
		
		public Category getCategory() {
			return category;
		}
		
		public boolean isSelectedByDefault() {
			return selectedByDefault;
		}
	}

	/**
	 * Changes the current category without publishing an event or changing which button is
	 * selected.
	 */
	public void setCategory(Category category) {
		this.currentCategory = category;
	}

	public Category getCategory() {
		return this.currentCategory;
	}

}
