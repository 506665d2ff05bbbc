package com.tortelix.viewer.actions2;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import org.tigris.toolbar.toolbutton.ToolButton;

/**
 * GroupToggleAction acts as a toggle button. However, unlike a standard JButton
 * or JToggleButton, it can be in a group, which means that only one of the
 * group can be selected at a time.
 * 
 */
public class GroupToggleAction extends AbstractAction {
	/**
	 * Options for toolbar or toggle buttons will look like this when they are
	 * unselected
	 */
	private Icon smallIcon;

	/**
	 * Options for toolbar or toggle buttons will look like this when they are
	 * actually selected
	 */
	private Icon selectedIcon;

	/**
	 * The current state of this button (not the armed or rollover states a
	 * button model uses)
	 */
	private boolean selected;

	/**
	 * The group ID of this toggle button
	 */
	private int group;

	public GroupToggleAction(String text, Icon icon, boolean enabled,
			boolean selected, int group) {
		// The superclass stores icon as SMALL_ICON. smallIcon keeps its own copy so updateIcon can
		// restore it after deselection.
		super(text, icon);
		this.smallIcon = icon;
		this.setEnabled(enabled);
		// selectedIcon is still null here, so this call does not swap the icon. The six-argument
		// constructor repeats the swap once selectedIcon is set.
		this.setSelected(selected);
		this.setGroup(group);
	}

	public GroupToggleAction(String text, Icon icon, Icon selectedIcon,
			boolean enabled, boolean selected, int group) {
		this(text, icon, enabled, selected, group);
		this.selectedIcon = selectedIcon;
		if (selected) {
			this.updateIcon(selected);
		}
	}

	/**
	 * Casts the name of this action as a string object.
	 * 
	 * @return The name of this action.
	 */
	public String getName() {
		return (String) getValue(NAME);
	}

	/**
	 * Method that can be overridden in subclasses or can be extended to perform
	 * tasks when the action is activated.
	 * 
	 * @param event
	 *            The action event that caused this action to be executed.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Inside a group, a click always selects, so clicking the selected member again cannot
		// clear the group. A group of -1 means no group, and the click flips the state.
		if (this.group != -1) {
			this.setSelected(true);
		} else {
			this.setSelected(!this.selected); // toggle
		}
		// The event source must be a JButton or this cast throws. Group members are searched only
		// among that button's direct parent's children.
		JButton button = (JButton) event.getSource();
		Container toolBar = button.getParent();
		if (this.group != -1) {
			this.updateGroupSelection(toolBar, this, this.getGroup());
		}
	}

	/**
	 * Casts the small icon (value of the action) as an <code>Icon</code>
	 * object.
	 * 
	 * @return The small icon associated with this action.
	 */
	public Icon getSmallIcon() {
		return (Icon) getValue(SMALL_ICON);
	}

	/**
	 * Associates an action with a small icon.
	 * 
	 * @param icon
	 *            The icon to associate with this action.
	 */
	protected void setSmallIcon(Icon icon) {
		putValue(SMALL_ICON, icon);
	}

	/**
	 * Swaps the unselected icon with the selected icon, depending on whether
	 * the toggle button is selected or not
	 * 
	 * @param isSelected
	 *            <code>true</code> to select; <code>false</code> to de-select
	 */
	private void updateIcon(boolean isSelected) {
		if (this.selectedIcon == null) {
			// no alternative icon will be used
			return;
		}

		if (isSelected) {
			this.setSmallIcon(this.selectedIcon);
		} else {
			this.setSmallIcon(this.smallIcon);
		}
	}

	/**
	 * Returns whether this button is pressed
	 * 
	 * @return <code>true</code> if this button is pressed; <code>false</code>
	 *         otherwise
	 * @see #setSelected(boolean)
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * Sets the state of this button to <code>selected</code>
	 * 
	 * @param selected
	 *            the state
	 * @see #isSelected()
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		this.updateIcon(this.selected);
	}

	/**
	 * Returns the group ID of this button
	 * 
	 * @return group ID (-1 if no group is associated with this button)
	 * @see #setGroup(int)
	 */
	public int getGroup() {
		return this.group;
	}

	/**
	 * Sets the group ID of this button
	 * 
	 * @param group
	 *            group ID
	 * @see #getGroup()
	 */
	public void setGroup(int group) {
		this.group = group;
	}

	/**
	 * Determines which toggle button of the group should be selected and which
	 * should not be selected
	 * 
	 * @param toolBar
	 *            toolbar which contains the toggle buttons
	 * @param selectedMember
	 *            toggle action that should be selected
	 * @param theGroup
	 *            an ID specifying the group
	 */
	private void updateGroupSelection(Container toolBar,
			GroupToggleAction selectedMember, int theGroup) {
		if (theGroup == -1) {
			// not a member of any group
			return;
		}

		int toolCount = toolBar.getComponentCount();

		for (int i = 0; i < toolCount; i++) {
			Component comp = toolBar.getComponent(i);
			if (comp instanceof ToolButton) {
				ToolButton toolButton = (ToolButton) comp;
				Action action = toolButton.getRealAction();
				if (action instanceof GroupToggleAction) {
					GroupToggleAction groupMember = (GroupToggleAction) action;

					if (groupMember.getGroup() == theGroup) {
						// every other member of the group is deselected
						if (!action.equals(selectedMember)) {
							groupMember.setSelected(false);
						}
					}
				}
			}
		}
	}
}
