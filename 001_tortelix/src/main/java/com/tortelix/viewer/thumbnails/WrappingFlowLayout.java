/*
 * Sizes a container whose components flow in rows that wrap at the container's current width.
 * Preferred and minimum sizes both come from computeLayoutSize, while placing the components is
 * left to FlowLayout.
 */
package com.tortelix.viewer.thumbnails;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class WrappingFlowLayout extends FlowLayout {

    public WrappingFlowLayout() {
        super();
    }

    public WrappingFlowLayout(int align) {
        super(align);
    }

    public WrappingFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    public Dimension preferredLayoutSize(Container target) {
        return computeLayoutSize(target);
    }

    public Dimension minimumLayoutSize(Container target) {
        return computeLayoutSize(target);
    }

    /**
     * Walks the visible components left to right and, as a side effect, resizes each to its
     * preferred size. With 300 px available, hgap 5 and 120 px items, the row width goes 120, then
     * 245; the third item gives 245+120=365 > 300, so it wraps. Height is top inset + vgap + first
     * row height + vgap + second row height + vgap; the bottom inset is not added.
     */
    public Dimension computeLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {

            Insets insets = target.getInsets();
            int inest_trim = insets.left + insets.right + 2 * getHgap();

            // Width is that of the parent. Height will depend on rows.
            int width = target.getWidth() - inest_trim;
            int height;
            int rowWidth = 0;
            int rowHeight = 0;
            int currentY = insets.top + getVgap(); // top border

            int count = target.getComponentCount();

            // Size each item, from left to right, wrapping as necessary
            for (int i = 0; i < count; i++) {
                Component comp = target.getComponent(i);
                if (comp.isVisible()) {
                    Dimension size = comp.getPreferredSize();
                    comp.setSize(size.width, size.height);
                    // rowWidth == 0 puts an item on an empty row even when the item is wider than
                    // the row, so a row is never left empty.
                    if (rowWidth == 0 || rowWidth + size.width <= width) {
                        // Fits on this row. (Always add at least one.)
                        // Allow for horizontal gaps based on this approach
                        if (rowWidth > 0)
                            rowWidth += getHgap();
                        rowWidth += size.width;
                        rowHeight = Math.max(rowHeight, size.height);
                    } else {
                        // Wrap to next line
                        rowWidth = size.width;
                        currentY += getVgap() + rowHeight;
                        rowHeight = size.height;
                    }
                }
            }
            height = currentY + rowHeight + getVgap();
            Dimension size = new Dimension(width, height);
            return size;
        }
    }
}
