/*
 * Stand-in for the tigris toolbar library (served by no registry): builds a JToolBar from a list
 * of items. An Action becomes a ToolButton, null a separator, a Component is added as it is; the
 * component at index i is built from item i.
 */
package org.tigris.toolbar;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JToolBar;

import org.tigris.toolbar.toolbutton.ToolButton;

public class ToolBarFactory {

    private ToolBarFactory() {
    }

    public static JToolBar createToolBar(boolean rollover, String title, Object[] items, boolean floatable) {
        JToolBar toolBar = new JToolBar(title);
        toolBar.setRollover(rollover);
        toolBar.setFloatable(floatable);
        if (items != null) {
            for (Object item : items) {
                if (item == null) {
                    toolBar.addSeparator();
                } else if (item instanceof Action) {
                    toolBar.add(new ToolButton((Action) item));
                } else if (item instanceof Component) {
                    toolBar.add((Component) item);
                }
            }
        }
        return toolBar;
    }
}
