/*
 * Stand-in for the tigris toolbar library (served by no registry): a toolbar button that keeps
 * the Action it was built from.
 */
package org.tigris.toolbar.toolbutton;

import javax.swing.Action;
import javax.swing.JButton;

public class ToolButton extends JButton {
    private static final long serialVersionUID = 1L;
    private final Action realAction;

    public ToolButton(Action action) {
        super(action);
        this.realAction = action;
        if (action.getValue(Action.SMALL_ICON) != null) {
            setHideActionText(true);
        }
    }

    public Action getRealAction() {
        return realAction;
    }
}
