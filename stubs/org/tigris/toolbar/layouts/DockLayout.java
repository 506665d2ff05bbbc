/*
 * Stand-in for the tigris toolbar library (served by no registry): docks toolbars around a centre
 * view, with BorderLayout's constraint names.
 */
package org.tigris.toolbar.layouts;

import java.awt.BorderLayout;
import java.awt.Container;

public class DockLayout extends BorderLayout {
    private static final long serialVersionUID = 1L;

    public DockLayout(Container target, int gap) {
        super(gap, gap);
    }
}
