/*
 * Stand-in for the tigris toolbar library (served by no registry).
 */
package org.tigris.toolbar.toolbutton;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class AbstractButtonAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public AbstractButtonAction(String name, Icon icon) {
        super(name, icon);
    }
}
