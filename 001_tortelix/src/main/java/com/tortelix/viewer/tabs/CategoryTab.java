/*
 * A tabbed-panel tab for one category that shows the category name with a running item count. The
 * constructor styles the tab from a CategoryColorProvider: a rounded border in the light color,
 * and a white-to-color gradient that ends in the light color normally and in the dark color when
 * highlighted. increment, decrement and reset change the count and rebuild the label each time.
 */
package com.tortelix.viewer.tabs;

import com.tortelix.protocol.requests.Category;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JComponent;

import net.infonode.gui.shaped.border.RoundedCornerBorder;
import net.infonode.tabbedpanel.titledtab.TitledTab;

public class CategoryTab extends TitledTab {

	private Category			category;
	private int					count;
	private static final String	labelFormat	= "%s (%d)";
	private static final Color textColor = Color.white;
	public CategoryTab(Category category, Icon icon, JComponent component) {
				
		// The label starts at zero, giving the form "name (0)"; the count field's default value of
		// zero matches it.
		super(String.format(labelFormat, category.getCategoryName(), 0), icon, component, null);
		this.setCategory(category);
		
		CategoryColorProvider colorProvider = new CategoryColorProvider(category);
		// The same border object and provider serve both states, so only the gradient's end color
		// tells a highlighted tab from a normal one.
		RoundedCornerBorder border = new RoundedCornerBorder(colorProvider, colorProvider, 4, 4, 1, 1, true, true, true, true);
		this.getProperties().getNormalProperties().getComponentProperties().setBorder(border);
		this.getProperties().getHighlightedProperties().getComponentProperties().setBorder(border);
		this.getProperties().getNormalProperties().getShapedPanelProperties().setComponentPainter(new GradientPainter(textColor, colorProvider.getColor()));
		this.getProperties().getHighlightedProperties().getShapedPanelProperties().setComponentPainter(new GradientPainter(textColor, colorProvider.getDarkColor()));
	}
	
	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}
	
	/**
	 * The count has no bounds: decrementing at zero gives a label such as "name (-1)". A runtime
	 * failure in setText is printed and swallowed, so the count still changes.
	 */
	public void increment() {
		this.count++;
		try {
			this.setText(String.format(labelFormat, category.getCategoryName(), count));	
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	public void decrement() {
		this.count--;
		try {
			this.setText(String.format(labelFormat, category.getCategoryName(), count));	
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		
	}
	
	public void reset() {
		this.count = 0;
		try {
			this.setText(String.format(labelFormat, category.getCategoryName(), count));	
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}
}
