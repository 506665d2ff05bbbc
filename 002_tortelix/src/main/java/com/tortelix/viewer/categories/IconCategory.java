/*
 * Category that also carries a Swing icon, which takes no part in equality or hashing; those stay
 * the base category's.
 */
package com.tortelix.viewer.categories;

import com.tortelix.protocol.requests.Category;

import javax.swing.Icon;

public class IconCategory extends Category {

	private Icon icon;

	/**
	 * Copies id, name and description from an existing category and pairs them with the given
	 * icon.
	 */
	public IconCategory(Category category, Icon iconByCategory) {
		this(category.getId(), iconByCategory, category.getCategoryName(), category.getDescription());
	}

	public IconCategory(int id, Icon icon, String categoryName, String description) {
		super(id, categoryName, description);
		setIcon(icon);
	}

	public Icon getIcon() {
		return icon;
	}

	public boolean equals(Object obj) {
		return super.equals(obj);
	}


	public int hashCode() {
		return super.hashCode();
	}


	public void setIcon(Icon icon) {
		this.icon = icon;
	}
}
