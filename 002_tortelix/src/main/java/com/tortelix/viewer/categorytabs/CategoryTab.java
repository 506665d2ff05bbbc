package com.tortelix.viewer.categorytabs;

import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.dockingwindows.Controller;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.infonode.gui.shaped.border.RoundedCornerBorder;
import net.infonode.tabbedpanel.titledtab.TitledTab;

/**
 * {@link TitledTab} class for displaying a category together with its item count.
 *
 */
public class CategoryTab extends TitledTab {
	/**
	 * Stored {@link Category} for the tab
	 */
	private Category category;
	
	/**
	 * {@link Integer} count of items in the tab, dynamically updates to indicate number of images for category.
	 */
	private int count;
	
	/**
	 * The title shows the name with its count, e.g. "Name (12)".
	 */
	private static final String titleFormat = "%s (%d)";
	
	private static final Color fillColor = Color.white;
	/**
	 * The lock is static, so count updates on every tab are serialised against each other, not
	 * just per tab.
	 */
	private static final Object lock = new Object();
	/**
	 * Constructor for tab
	 * @param category	{@link Category} the tab represents
	 * @param icon	{@link Icon} to display in the tab
	 * @param component	{@link JComponent} that belongs in the tab
	 */
	public CategoryTab(Category category, Icon icon, JComponent component) {
		// The title starts with a count of 0, matching the default of the count field.
		super(String.format(titleFormat, category.getCategoryName(),0), icon, component, null);
		setCategory(category);

		// Colored, rounded tabs are only used in this display mode
		if (Controller.getConnectionMode() == 1) {
			// Normal tabs fade from white to the category background; highlighted tabs fade to its
			// highlight colour. Both states share one border object.
			CategoryColorProvider provider = new CategoryColorProvider(category);
			RoundedCornerBorder roundedCornerBorder = new RoundedCornerBorder(provider, provider,4,4, 1, 1, true, true, true, true);
			this.getProperties().getNormalProperties().getComponentProperties().setBorder(roundedCornerBorder);
			this.getProperties().getHighlightedProperties().getComponentProperties().setBorder(roundedCornerBorder);
			this.getProperties().getNormalProperties().getShapedPanelProperties()
					.setComponentPainter(new GradientPainter(fillColor, provider.getColor()));
			this.getProperties().getHighlightedProperties().getShapedPanelProperties()
					.setComponentPainter(new GradientPainter(fillColor, provider.getBorder()));
		}
	}

	/**
	 * Get the {@link Category} for this tab.
	 * @return the category
	 */
	public Category getCategory() {
		return category;
	}

	/**
	 * Set the {@link Category} for this tab.
	 * @param category the new category
	 */
	public void setCategory(Category category) {
		this.category = category;
	}
	
	/**
	 * Set the image count label for the tab.
	 * @param count	the current image count
	 */
	public void setCount(int count) {
		// The count is assigned before the lock is taken. Only a NullPointerException, such as
		// from a null category, is caught; the new count stays even if the title is not updated.
		this.count = count;
		synchronized(lock) {
			try {
				setText(String.format(titleFormat, category.getCategoryName(), this.count));
			} catch(NullPointerException ne) {
				ne.printStackTrace();
			}
		}
	}
	/**
	 * Increment the count for a tab.
	 */
	public void increment() {
		synchronized(lock) {
			count++;
			try {
				setText(String.format(titleFormat, category.getCategoryName(), count));
			} catch (RuntimeException re) {
				re.printStackTrace();
			}
		}
	}
	
	/**
	 * Decrement the count for a tab.
	 */
	public void decrement() {
		synchronized(lock) {
			// There is no lower bound, so more decrements than increments show a negative count.
			count--;
			try {
				setText(String.format(titleFormat, category.getCategoryName(), count));
			} catch (RuntimeException re) {
				re.printStackTrace();
			}
		}
	}
	
	/**
	 * Reset the count on the tab. Set the total to zero.
	 */
	public void reset() {
		synchronized(lock) {
			count = 0;
			try {
				setText(String.format(titleFormat, category.getCategoryName(), count));
			} catch (RuntimeException re) {
				re.printStackTrace();
			}
		}
	}
	
}
