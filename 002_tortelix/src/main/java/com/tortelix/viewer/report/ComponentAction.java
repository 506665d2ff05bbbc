package com.tortelix.viewer.report;

import java.awt.Component;

import javax.swing.AbstractAction;

/**
 * Action that carries a target component, e.g. the tab to switch to.
 */
public abstract class ComponentAction extends AbstractAction {
	/**
	 * Null when built with the name-only constructor.
	 */
	private Component component;

	public Component getComponent() {
		return component;
	}
	public void setComponent(Component component) {
		this.component = component;
	}
	
	public ComponentAction(String name) {
		super(name);
	}
	
	public ComponentAction(String name, Component component) {
		super(name);
		setComponent(component);
	}
}
