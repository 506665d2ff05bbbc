package com.tortelix.viewer.actions2;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * ComponentToggle Action shows/hides a component based on its current state.
 * 
 */
public class ComponentToggleAction extends AbstractAction {

	protected Component component;

	protected JFrame frame;

	protected Container container;

	/**
	 * Creates the ComponentToggleAction and uses the components parent
	 * container to restore it
	 * 
	 * @param name
	 *            display name
	 * @param component
	 *            component to toggle
	 * @param frame
	 *            frame to paint when component is toggled
	 */
	public ComponentToggleAction(String name, Component component, JFrame frame) {
		super(name);
		this.setComponent(component);
		// The parent is captured once. The component must already be inside a container, or show
		// and hide fail on a null container.
		this.setContainer(component.getParent());
		this.frame = frame;
	}

	/**
	 * Toggles the state of the component
	 * 
	 * @param event
	 *            The action event that caused this action to be executed.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Component visibility is the toggle state, so calling setVisible elsewhere changes what
		// the next click does.
		if (this.getComponent().isVisible()) {
			this.hide();
		} else {
			this.show();
		}
	}

	/**
	 * Shows the component by adding it to its container
	 */
	public void show() {
		this.getComponent().setVisible(true);
		// Container.add without an index appends the component, so it returns at the end of the
		// container rather than at its old position.
		this.getContainer().add(this.getComponent());
		this.frame.getRootPane().repaint();
		this.frame.getRootPane().revalidate();
	}

	/**
	 * Hides the component by removing it from its container
	 */
	public void hide() {
		this.getContainer().remove(this.getComponent());
		// The component is also removed from the layout manager so no stale layout entry for it
		// survives.
		this.getContainer().getLayout().removeLayoutComponent(this.getComponent());
		this.getComponent().setVisible(false);
		this.frame.getRootPane().repaint();
		this.frame.getRootPane().revalidate();
	}

	/**
	 * @return the component
	 */
	public Component getComponent() {
		return this.component;
	}

	/**
	 * @param component
	 *            the component to set
	 */
	public void setComponent(Component component) {
		this.component = component;
	}

	/**
	 * @return the container
	 */
	public Container getContainer() {
		return this.container;
	}

	/**
	 * @param container
	 *            the container to set
	 */
	public void setContainer(Container container) {
		this.container = container;
	}

}
