package com.tortelix.viewer.categories;

import com.tortelix.protocol.requests.Category;

import javax.swing.Icon;

/**
 * Subclass of {@link Category} to add an icon to represent the category.
 */
public class IconCategory extends Category {
	
	private Icon icon;

	/**
	 * Copies id, name and description from the given category and adds the icon.
	 */
	public IconCategory(Category ota, Icon icon) {
		this(ota.getId(), icon, ota.getCategoryName(), ota.getDescription());
	}

	public IconCategory(int id, Icon icon, String name, String description) {
		super(id, name, description);
		setIcon(icon);
	}

	/**
	 * Delegate to superclass's equals()
	 */
	@Override
	public boolean equals(Object obj) {
		// The icon takes no part in equality, so categories that differ only by icon compare equal
		// and hash alike.
		return super.equals(obj);
	}

	/**
	 * Delegate to superclass's hashCode()
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}


	/**
	 * @return Returns the icon.
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * @param icon The icon to set.
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;
	}

}
