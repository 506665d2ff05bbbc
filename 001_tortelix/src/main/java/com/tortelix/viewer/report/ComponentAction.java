/*
 * Swing action that carries an optional target component, given at construction or through
 * setComponent, which subclasses can read when the action fires.
 */
package com.tortelix.viewer.report;

import java.awt.Component;

import javax.swing.AbstractAction;

public abstract class ComponentAction extends AbstractAction {
	
	private Component component;
	
	public ComponentAction(String name) {
		super(name);
	}
	
	public ComponentAction(String name,Component component) {
		super(name);
		setComponent(component);
	}

	public Component getComponent() {
		return component;
	}

	public void setComponent(Component component) {
		this.component = component;
	}
}
