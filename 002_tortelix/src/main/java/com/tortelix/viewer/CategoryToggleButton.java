/*
 * Toggle button whose label shows the category's string form followed by its count in parentheses,
 * such as "X (3)" for a count of 3. Each change to the category or the count rebuilds the label
 * through updateText.
 */
package com.tortelix.viewer;

import com.tortelix.protocol.requests.Category;

import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * CategoryToggleButton
 * <p/>
 * Toggle button showing a category and its count.
 */
@SuppressWarnings({"serial"})
public class CategoryToggleButton extends JToggleButton 
{
    // Separate object used only as the monitor for increment and decrement, so that their counter
    // updates don't interleave.
    private String lock = new String("Lock");
    private int count;
    private Category category;

    public CategoryToggleButton()
    {
        setHorizontalAlignment(SwingConstants.LEFT);

    }

    public CategoryToggleButton(ImageIcon icon, Category category, boolean selected)
    {
        this();
        setIcon(icon);
        // Setting the category also builds the first label, with the count still at its default of
        // 0.
        setCategory(category);
        setSelected(selected);
        setToolTipText(category.getDescription());
        setFont(getFont().deriveFont(Font.BOLD));
    }

    public int getCategoryId()
    {
        return category.getId();
    }

    public void increment()
    {
        synchronized(lock)
        {
            count++;
        }
        updateText();
    }

    public void decrement()
    {
        synchronized(lock)
        {
            // The count stops at zero: a count of 0 stays 0 instead of going to -1.
            if(count > 0)
                count--;
        }
        updateText();
    }

    public void setCount(int count)
    {
        this.count = count;
        updateText();
    }

    public int getCount()
    {
        return count;
    }

    private void updateText()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getCategory().toString());
        sb.append(" (");
        sb.append(getCount());
        sb.append(")");
        setText(sb.toString());
    }

    public Category getCategory()
    {
        return category;
    }

    public void setCategory(Category category)
    {
        this.category = category;
        updateText();
    }

}
