package com.tortelix.viewer;

import com.tortelix.protocol.requests.Category;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Class to wrap a toggle button for management of categories The icon for the
 * key shape will be passed in
 * 
 */
public class CategoryToggleButton extends JToggleButton {
	/**
	 * new String gives each button its own lock object instead of sharing the interned literal.
	 */
	private String lock = new String("Lock");
	private Category category = null;
	private int count = 0;

	public CategoryToggleButton() {
		super();

		setHorizontalAlignment(JButton.LEFT);

	}

	/**
	 * Create a toggle button which represents a category
	 * 
	 * @param icon
	 * @param category
	 * @param selected
	 */
	public CategoryToggleButton(ImageIcon icon, Category category, boolean selected) {
		// category must be non-null, since updateText and the tooltip read from it.
		this();
		setIcon(icon);
		setCategory(category);
		setSelected(selected);
		setToolTipText(category.getDescription());
		setFont(this.getFont().deriveFont(Font.BOLD));
	}

	/**
	 * @return the category id
	 */
	public int getCategoryId() {
		return category.getId();
	}

	public void increment() {
		// Only the change to count is guarded; updateText runs outside the lock.
		synchronized (lock) {
			count++;
		}
		updateText();
	}

	public void decrement() {
		synchronized (lock) {
			// decrement never takes count below 0.
			if (count > 0) {
				count--;
			}
		}
		updateText();
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(int count) {
		this.count = count;
		updateText();
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Updating the text just draws the initialized category name and the count
	 * value
	 */
	private void updateText() {
		StringBuffer buffer = new StringBuffer();
		// The text is the category text plus the count, so a count of 3 shows as "... (3)".
		buffer.append(getCategory().toString());
		buffer.append(" (");
		buffer.append(getCount());
		buffer.append(")");
		setText(buffer.toString());
	}

	/**
	 * @return the category
	 */
	public Category getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(Category category) {
		this.category = category;
		updateText();
	}

}
