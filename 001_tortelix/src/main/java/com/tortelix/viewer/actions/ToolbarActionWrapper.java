/*
 * Adapts any AbstractAction to the toolbar library's button action, taking the wrapped action's
 * name and small icon at construction. A click runs the wrapped action, then walks the buttons
 * that share the clicked button's container. Buttons bound to the same wrapped action are marked
 * selected and rolled over, and every other toolbar button there is reset. Together the buttons
 * behave as a single-choice group.
 */
package com.tortelix.viewer.actions;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;

import org.tigris.toolbar.ToolBarManager;
import org.tigris.toolbar.toolbutton.AbstractButtonAction;
import org.tigris.toolbar.toolbutton.ToolButton;

public class ToolbarActionWrapper extends AbstractButtonAction {

    AbstractAction wrappedAction;

    public ToolbarActionWrapper(final AbstractAction wrappedAction) {
        super((String)wrappedAction.getValue(Action.NAME), (Icon)wrappedAction.getValue(Action.SMALL_ICON));
        this.wrappedAction = wrappedAction;
    }

    public void actionPerformed(ActionEvent e) {
        JButton source = (JButton)e.getSource();
        // The parent is read before delegating, and the source must be a JButton or the cast
        // throws.
        Container parent = source.getParent();
        wrappedAction.actionPerformed(e);
	    updateSelection(parent, this);
    }

    private void updateSelection(Container container, ToolbarActionWrapper wrapper) {

    	int componentCount = container.getComponentCount();
    	for(int j = 0; j < componentCount; j++) {
    		Component c = container.getComponent(j);
    		if(c instanceof ToolButton) {
    			ToolButton abstractToolButton = (ToolButton)c;
    			Action a = abstractToolButton.getRealAction();
    			if(a instanceof ToolbarActionWrapper) {
    				// Unwrapping lets a button bound to another wrapper of the same action count
    				// as a match.
    				a = ((ToolbarActionWrapper)a).getWrappedAction();
    			}
    			if(a.equals(wrapper.getWrappedAction())) {

    				abstractToolButton.setSelected(true);
    				ButtonModel model = abstractToolButton.getModel();
    				model.setRollover(true);

    				// Borders are toggled only when the toolbar library is not set to its standard
    				// rollover look.
    				if ( ! ToolBarManager.alwaysUseStandardRollover() ) {
    					abstractToolButton.setBorderPainted(true);
    				}

    			} else {
    				abstractToolButton.setSelected(false);
    				ButtonModel model = abstractToolButton.getModel();
                    model.setRollover(false);
                    model.setSelected(false);
                    model.setArmed(false);
    				model.setPressed(false);

    				if ( ! ToolBarManager.alwaysUseStandardRollover() ) {
    					abstractToolButton.setBorderPainted(false);
    				}

    			}

    		}
    	}
    }

	public Action getWrappedAction() {
		return wrappedAction;
	}
}
