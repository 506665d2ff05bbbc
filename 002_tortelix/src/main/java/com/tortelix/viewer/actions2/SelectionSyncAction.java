/*
 * Wraps another action for a toolbar button. After running that action, it makes the clicked
 * button look selected and clears the selection look of the other buttons in the same toolbar. A
 * click goes from actionPerformed to the wrapped action and then to updateToolbarSelection, which
 * walks the button's parent container. A button matches when its action, or the action its
 * SelectionSyncAction wraps, equals the clicked one's wrapped action.
 */
package com.tortelix.viewer.actions2;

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

public class SelectionSyncAction extends AbstractButtonAction {

	AbstractAction wrappedAction;

	public SelectionSyncAction(AbstractAction actionToWrap) {
		super((String) actionToWrap.getValue(NAME),
				(Icon) actionToWrap.getValue(SMALL_ICON));
		wrappedAction = actionToWrap;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The event source must be a JButton; any other source fails this cast before the wrapped
		// action runs.
		JButton button = (JButton) event.getSource();
		Container toolBar = button.getParent();
		// Perform the action
		wrappedAction.actionPerformed(event);
		// Update the toolbar selection to match the action
		updateToolbarSelection(toolBar, this);
	}

	/**
	 * Determines which toolbar button should be selected based on the
	 * action/button as the button was clicked
	 * 
	 * @param toolBar
	 *            toolbar which contains the buttons
	 * @param selection
	 *            the action/button that was clicked
	 */
	private void updateToolbarSelection(Container toolBar,
			SelectionSyncAction selection) {

		int toolCount = toolBar.getComponentCount();

		for (int i = 0; i < toolCount; i++) {
			Component comp = toolBar.getComponent(i);
			if (comp instanceof ToolButton) {
				ToolButton toolButton = (ToolButton) comp;
				Action action = toolButton.getRealAction();
				// Unwraps sync actions so that buttons are compared by the actions they wrap. For
				// buttons A, B and C wrapping a, b and c, clicking B compares a, b and c against b
				// and selects only B.
				if (action instanceof SelectionSyncAction) {
					SelectionSyncAction groupMember = (SelectionSyncAction) action;
					action = groupMember.getWrappedAction();
				}

				if (action.equals(selection.getWrappedAction())) {
					toolButton.setSelected(true);
					ButtonModel model = toolButton.getModel();
					model.setRollover(true);

					if (!ToolBarManager.alwaysUseStandardRollover()) {
						toolButton.setBorderPainted(true);
					}
				} else {
					// Each non-matching button has its whole model reset (rollover, selected,
					// armed and pressed), so none stays highlighted from an earlier click.
					toolButton.setSelected(false);
					ButtonModel model = toolButton.getModel();
					model.setRollover(false);
					model.setSelected(false);
					model.setArmed(false);
					model.setPressed(false);

					if (!ToolBarManager.alwaysUseStandardRollover()) {
						toolButton.setBorderPainted(false);
					}
				}
			}
		}
	}

	/**
	 * @return the wrappedAction
	 */
	public Action getWrappedAction() {
		return wrappedAction;
	}

}
