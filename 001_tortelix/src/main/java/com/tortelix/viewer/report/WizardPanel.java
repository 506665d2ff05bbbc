/*
 * Panel that shows one content component above a wizard bar of back, next, finish and cancel
 * buttons, each bound to a ComponentAction. The constructor and setters only store the actions.
 * buildUI creates the buttons from the getters, so actions must be set before buildUI, and later
 * setter calls do not change the buttons. Any action left unset is replaced by one that does
 * nothing.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.tortelix.common.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.commons.resources.Messages;

public class WizardPanel extends JPanel {
	
	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer",true);
	
	private static final String cancelLabel = messages.getMessage("button.text.cancel");
	private static final String backLabel = messages.getMessage("button.text.back");
	private static final String nextLabel = messages.getMessage("button.text.next");
	private static final String finishLabel = messages.getMessage("button.text.finish");
	
	protected ComponentAction nextAction;
	protected ComponentAction backAction;
	protected ComponentAction finishAction;
	protected ComponentAction cancelAction;
	private JButton cancelButton;
	private JButton nextButton;
	private JButton finishButton;
	private JButton backButton;
	private Component contentComponent;

	public WizardPanel(Component content, ComponentAction next, ComponentAction back, ComponentAction finish, ComponentAction cancel) {
		setContentComponent(content);
		setNextAction(next);
		setBackAction(back);
		setFinishAction(finish);
		setCancelAction(cancel);
	}
	
	/**
	 * The buttons are created on the first call and reused afterwards.
	 */
	public void buildUI() {
		setLayout(new BorderLayout());
		add(getContentComponent(),BorderLayout.CENTER);
		add(ButtonBarFactory.buildWizardBar(getBackButton(),getNextButton(),getFinishButton(),getCancelButton()),BorderLayout.SOUTH);
	}
	
	private JButton getCancelButton() {
		if(cancelButton == null) {
			cancelButton = new JButton(getCancelAction());
		}
		return cancelButton;
	}
	
	private JButton getFinishButton() {
		if(finishButton == null) {
			// Finish and cancel buttons take their text from the action's name.
			finishButton = new JButton(getFinishAction());
		}
		return finishButton;
	}
	
	private JButton getNextButton() {
		if(nextButton == null) {
			nextButton = new JButton(getNextAction());
			// The text is forced to the next label whatever the action is named, so an action with
			// another name still reads as next here; the back button does the same with its label.
			nextButton.setText(nextLabel);
		}
		return nextButton;
	}
	
	private JButton getBackButton() {
		if(backButton == null) {
			backButton = new JButton(getBackAction());
			backButton.setText(backLabel);
		}
		return backButton;
	}
	
	public ComponentAction getNextAction() {
		ComponentAction action = nextAction;
		// A null field yields a new disabled no-op action on every call; it is not stored, so
		// repeated calls return different objects.
		if (nextAction==null) {
			action = new ComponentAction(nextLabel) {

				public void actionPerformed(ActionEvent e) {}
			};
			action.setEnabled(false);
		}
		return action;
	}
	public void setNextAction(ComponentAction nextAction) {
		this.nextAction = nextAction;
	}
	public ComponentAction getBackAction() {
		ComponentAction action = backAction;
		if (backAction==null) {
			action = new ComponentAction(backLabel) {

				public void actionPerformed(ActionEvent e) {}
			};
			action.setEnabled(false);
		}
		return action;
	}
	public void setBackAction(ComponentAction backAction) {
		this.backAction = backAction;
	}
	public ComponentAction getFinishAction() {
		ComponentAction action = finishAction;
		if (finishAction==null) {
			action = new ComponentAction(finishLabel) {

				public void actionPerformed(ActionEvent e) {}
			};
			action.setEnabled(false);
		}
		return action;
	}
	public void setFinishAction(ComponentAction finishAction) {
		this.finishAction = finishAction;
	}
	public ComponentAction getCancelAction() {
		ComponentAction action = cancelAction;
		// Unlike the other unset actions, a missing cancel action stays enabled, though clicking
		// it still does nothing.
		if (cancelAction==null) {
			action = new ComponentAction(cancelLabel) {

				public void actionPerformed(ActionEvent e) {}
			};
		}
		return action;
	}
	public void setCancelAction(ComponentAction cancelAction) {
		this.cancelAction = cancelAction;
	}

	public Component getContentComponent() {
		return contentComponent;
	}

	public void setContentComponent(Component component) {
		contentComponent = component;
	}
}
