/*
 * Shows or hides a component by adding it to or removing it from the container it sat in when the
 * action was built, then repaints and revalidates the frame's root pane so the layout reflows.
 */
package com.tortelix.viewer.actions;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ComponentToggleAction extends AbstractAction {

    protected Component component;
    protected JFrame frame;
    protected Container parent;

    public ComponentToggleAction(final String actionName, final Component component, final JFrame frame) {
        super(actionName);

        setComponent(component);
        // The parent is captured once, so the component must already sit in a container; show and
        // hide rely on this saved parent while the component is detached.
        setParent(component.getParent());
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent evt) {
        if(getComponent().isVisible()) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        getComponent().setVisible(true);
        // Container.add without an index appends, so a shown component returns at the end of the
        // parent's children.
        getParent().add(getComponent());
        frame.getRootPane().repaint();
        frame.getRootPane().revalidate();
    }

    public void hide() {
        getParent().remove(getComponent());
        getParent().getLayout().removeLayoutComponent(getComponent());
        getComponent().setVisible(false);
        frame.getRootPane().repaint();
        frame.getRootPane().revalidate();
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public Container getParent() {
        return parent;
    }

    public void setParent(Container parent) {
        this.parent = parent;
    }
}
