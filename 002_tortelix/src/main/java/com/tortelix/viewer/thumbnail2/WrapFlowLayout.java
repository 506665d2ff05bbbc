/*
 * FlowLayout whose preferred and minimum sizes come from simulating row wrapping at the
 * container's current width. The reported height therefore grows with the number of rows instead
 * of assuming a single row.
 */
package com.tortelix.viewer.thumbnail2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Layout that wraps its components into rows
 */
public class WrapFlowLayout extends FlowLayout {
    public WrapFlowLayout() {
    }

    public WrapFlowLayout(int align) {
        super(align);
    }

    public WrapFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }

    public Dimension preferredLayoutSize(Container target) {
        return computeLayoutSize(target);
    }

    public Dimension minimumLayoutSize(Container target) {
        return computeLayoutSize(target);
    }

    /**
     * Also resizes each visible component to its preferred size as it goes. With maxwidth 200,
     * hgap 5 and three 80-wide components, x becomes 80, then 165, and the third would reach 245,
     * so it starts a new row with x 80. A component first in its row never triggers a wrap,
     * however wide it is.
     */
    public Dimension computeLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            // Both insets and two horizontal gaps are removed, and the returned width is this
            // value rather than the widest row.
            int maxwidth = target.getWidth() - (insets.left + insets.right + getHgap() * 2);
            int nmembers = target.getComponentCount();
            int x = 0;
            int y = insets.top + getVgap();
            int rowh = 0;

            for (int i = 0; i < nmembers; i++) {
                Component m = target.getComponent(i);
                if (m.isVisible()) {
                    Dimension d = m.getPreferredSize();
                    m.setSize(d.width, d.height);

                    // Can't add the component to current row. Start a new row.
                    if (x != 0 && x + d.width > maxwidth) {
                        x = d.width;
                        y += getVgap() + rowh;
                        rowh = d.height;
                    }
                    else {
                        if (x > 0) {
                            x += getHgap();
                        }
                        x += d.width;
                        rowh = Math.max(rowh, d.height);
                    }
                }
            }
            // The height adds a gap above each row, each row's height and a closing gap. Two rows
            // of height 100 with vgap 5 and top inset 0 give y 5, then 110, and a result of 215.
            return new Dimension(maxwidth, y + rowh + getVgap());
        }
    }
}
