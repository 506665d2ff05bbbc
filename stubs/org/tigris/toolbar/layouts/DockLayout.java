/*
 * Stand-in for the tigris toolbar library (served by no registry): docks toolbars around a centre
 * view, with BorderLayout's constraint names. A component added again without a place (as the
 * toolbar toggles do when they show a hidden toolbar) goes back where it was docked before.
 */
package org.tigris.toolbar.layouts;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.Map;
import java.util.WeakHashMap;

public class DockLayout extends BorderLayout {
    private static final long serialVersionUID = 1L;

    private final transient Map<Component, Object> places = new WeakHashMap<Component, Object>();

    public DockLayout(Container target, int gap) {
        super(gap, gap);
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        synchronized (comp.getTreeLock()) {
            if (constraints == null) {
                constraints = places.get(comp);
            } else {
                places.put(comp, constraints);
            }
            super.addLayoutComponent(comp, constraints);
        }
    }
}
