package com.tortelix.viewer.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import net.infonode.docking.View;

public class ViewToggleAction extends AbstractAction {

    protected View view;
    protected JFrame parentFrame;
    /**
     * Remembered across close so that restore can return the view to its minimized state.
     */
    private boolean wasMinimized;

    public ViewToggleAction(final String actionName, final View view) {
        super(actionName);
        setView(view);
    }

    public void actionPerformed(ActionEvent evt) {
        // A minimized view counts as open, so the click closes it.
        if(view.isShowing() || view.isMinimized()) {
            wasMinimized = view.isMinimized();
        	view.close();
        } else {
        	// only restore if the view is not already open
        	view.restore();
	        // minimize again if the view was minimized when it was closed
            if (wasMinimized) {
                view.minimize();
            }
        }
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
