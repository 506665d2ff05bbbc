/*
 * Swing action with a selected flag and an optional selected icon. A group of -1 makes it a plain
 * on/off toggle; any other group makes it act like a radio button among the toolbar buttons in the
 * same container. Clicking updates the flag and swaps the icon when a selected icon exists. For
 * grouped actions it also clears the flag on sibling actions of that group.
 */
package com.tortelix.viewer.actions;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import org.tigris.toolbar.toolbutton.ToolButton;

public class ToggleAction extends AbstractAction {

	private Icon defaultIcon;
	private Icon selectedIcon;
	private boolean selected;
	private int group;

	public ToggleAction(final String actionName, Icon icon, boolean enabled, boolean selected, int group) {
		super(actionName, icon);

		this.defaultIcon = icon;
		setEnabled(enabled);
		setSelected(selected);
		setGroup(group);

	}

	public ToggleAction(final String actionName, Icon icon, Icon selectedIcon, boolean enabled, boolean selected, int group) {
		this(actionName, icon, enabled, selected, group);

		this.selectedIcon = selectedIcon;
		// The delegated constructor called setSelected before selectedIcon was assigned, when
		// updateIcon did nothing, so the selected icon has to be applied again here.
		if(selected) {
			updateIcon(selected);
		}
	}

	public String getName() {
		return (String)getValue(Action.NAME);
	}

	public void actionPerformed(ActionEvent evt) {

		// if we are in a group, we always want this one selected
		if(group != -1) {
			setSelected(true);
		} else { // otherwise, do a normal toggle
			setSelected( !selected );
		}

		// The event source must be a JButton or the cast throws; its direct parent is the
		// container searched for siblings.
		JButton source = (JButton)evt.getSource();
		Container parent = source.getParent();
		if(group != -1) {
			deselectOthers( parent, this, ( (ToggleAction)this).getGroup() );
		}


	}

	public Icon getIcon() {
		return (Icon)getValue(Action.SMALL_ICON);
	}

	protected void setIcon(Icon icon) {
		putValue(Action.SMALL_ICON, icon);
	}

	private void updateIcon(boolean selected) {
		// Without a selected icon, the icon given at construction stays in place in both states.
		if(selectedIcon == null) return;
		setIcon(selected ? selectedIcon : defaultIcon);
	}

	/**
	 * @return Returns the selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param s The selected to set.
	 */
	public void setSelected(boolean s) {
		this.selected = s;
		updateIcon(selected);
	}

	/**
	 * @return Returns the group.
	 */
	public int getGroup() {
		return group;
	}

	/**
	 * @param group The group to set.
	 */
	public void setGroup(int group) {
		this.group = group;
	}

	private void deselectOthers(Container container, ToggleAction action, int group) {
		if(group == -1) return;

		int componentCount = container.getComponentCount();
		for(int j = 0; j < componentCount; j++) {
			Component c = container.getComponent(j);
			if(c instanceof ToolButton) {
				Action a = ((ToolButton) c).getRealAction();

				if(a instanceof ToggleAction) {
					ToggleAction ta = (ToggleAction)a;
					// only deselect if in the same group
					if(ta.getGroup() == group && !a.equals(action)) {

						ta.setSelected(false);
					}
				}
			}
		}
	}

}
