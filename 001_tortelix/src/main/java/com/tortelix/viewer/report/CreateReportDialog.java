/*
 * Builds a three-tab wizard that edits a ScanSnapshot and writes the entered values back into it.
 * The constructor creates three WizardPanels lazily and wires navigation actions that switch tabs.
 * Only after that does it build each panel's UI, so the buttons pick up those actions. All panels
 * share one create action and one cancel action. Create copies every panel's values into the
 * snapshot through collectReport and hides the dialog, cancel only hides it, and isCanceled tells
 * the caller which one ran.
 */
package com.tortelix.viewer.report;

import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.model.ScanSnapshot;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.apache.commons.resources.Messages;

public class CreateReportDialog extends JDialog {
	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer",true);
	private static final String cancelLabel = messages.getMessage("button.text.cancel");
	private static final String createLabel = messages.getMessage("button.text.create");
	private static final String previousLabel = messages.getMessage("button.text.previous");
	private static final String nextLabel = messages.getMessage("button.text.next");
	private static final String sysInfoTabLabel = messages.getMessage("CreateReportTabbedPanel.tab.text.sysInfo");
	private static final String sectionsTabLabel = messages.getMessage("CreateReportTabbedPanel.tab.text.sections");
	private static final String suspectTabLabel = messages.getMessage("CreateReportTabbedPanel.tab.text.suspectInfo");
	private static final String dialogTitle = messages.getMessage("CreateReportTabbedPanel.title");
	
	protected JTabbedPane tabs;
	/**
	 * Stays false until an action runs; closing the window from its frame runs neither action, so
	 * a new dialog closed that way reports not canceled.
	 */
	protected boolean canceled;
	protected ComponentAction cancelAction;
	protected ComponentAction createAction;
	private WizardPanel sysInfoPanel;
	private ScanSnapshot report;
	private WizardPanel sectionsPanel;
	private ComponentAction previousAction;
	private ComponentAction nextFromSysInfoAction;
	private WizardPanel suspectPanel;
	private ComponentAction nextFromSuspectAction;
	
	public CreateReportDialog(ScanSnapshot report) {
		setReport(report);
		setTitle(dialogTitle);
		// Tabs sit at the bottom in this order: the SuspectInfoPanel from getSysInfoPanel, the
		// ReportSpecificationPanel from getSectionsPanel, then the SystemInfoPanel from
		// getSuspectPanel.
		tabs = new JTabbedPane(JTabbedPane.BOTTOM);
		tabs.addTab(suspectTabLabel,getSysInfoPanel());
		tabs.addTab(sectionsTabLabel,getSectionsPanel());
		tabs.addTab(sysInfoTabLabel,getSuspectPanel());
		// Navigation must be set before buildUI, because WizardPanel creates each button from its
		// action only once; the first panel gets no back action and the last no next action, so
		// those buttons get disabled no-op actions.
		getSysInfoPanel().setNextAction(getNextFromSysInfoAction());
		getSectionsPanel().setBackAction(getPreviousAction());
		getSectionsPanel().setNextAction(getNextFromSuspectAction());
		// The third panel's back button reuses the action that shows the sections tab; WizardPanel
		// replaces its label with the back text.
		getSuspectPanel().setBackAction(getNextFromSysInfoAction());
		getSysInfoPanel().buildUI();
		getSectionsPanel().buildUI();
		getSuspectPanel().buildUI();
		getContentPane().add(tabs);
		pack();
		setLocationRelativeTo(null);
	}

	private WizardPanel getSuspectPanel() {
		if (suspectPanel==null)
			suspectPanel = new WizardPanel(
					new SystemInfoPanel(getReport().getDetails()), 
					null, 
					null, 
					getCreateAction(), 
					getCancelAction());
		return suspectPanel;
	}
	
	/**
	 * The target is the panel from getSuspectPanel, so building this action creates that panel
	 * first if needed.
	 */
	private ComponentAction getNextFromSuspectAction() {
		if (nextFromSuspectAction==null)
			nextFromSuspectAction = new ComponentAction(nextLabel,getSuspectPanel()) {

				public void actionPerformed(ActionEvent e) {
					showTab(getComponent());
				}
			};
		return nextFromSuspectAction;
	}
	

	/**
	 * Used as back on the sections tab; it returns to the first tab.
	 */
	private ComponentAction getPreviousAction() {
		if (previousAction==null) 
			previousAction = new ComponentAction(previousLabel,getSysInfoPanel()) {

				public void actionPerformed(ActionEvent e) {
					showTab(getComponent());
				}
			};
		return previousAction;
	}
	
	protected void showTab(Component component) {
		tabs.setSelectedComponent(component);
	}
	
	private ComponentAction getNextFromSysInfoAction() {
		if (nextFromSysInfoAction==null)
			nextFromSysInfoAction = new ComponentAction(nextLabel,getSectionsPanel()) {

				public void actionPerformed(ActionEvent e) {
					showTab(getComponent());
				}
			};
		return nextFromSysInfoAction;
	}
	
	/**
	 * Seeds the first tab with the snapshot's session name, host and credentials, so the snapshot
	 * must be set before this runs.
	 */
	private WizardPanel getSysInfoPanel() {
		if (sysInfoPanel==null)
			sysInfoPanel = new WizardPanel(
					new SuspectInfoPanel(
							getReport().getSessionName(),
							getReport().getHost(),
							getReport().getCredentials()
							),
							null, 
							null, 
							getCreateAction(), 
							getCancelAction());
		return sysInfoPanel;
	}
	
	/**
	 * Reads the report field directly; the constructor calls setReport before any panel is built,
	 * so it is already set.
	 */
	private WizardPanel getSectionsPanel() {
		if (sectionsPanel==null)
			sectionsPanel = new WizardPanel(
					new ReportSpecificationPanel(report.getEnvironment()),
					null, 
					null, 
					getCreateAction(), 
					getCancelAction());
		return sectionsPanel;
	}
	
	/**
	 * One instance shared by all three panels: it fills the snapshot, then closes with canceled
	 * set to false.
	 */
	private ComponentAction getCreateAction() {
		if (createAction == null) {
			createAction = new ComponentAction(createLabel) {
				
				public void actionPerformed(ActionEvent e) {
					collectReport();
					closeDialog(false);
				}
			};
		}
		return createAction;
	}
	
	protected ComponentAction getCancelAction() {
		if (cancelAction == null) {
			cancelAction = new ComponentAction(cancelLabel) {
				
				public void actionPerformed(ActionEvent e) {
					closeDialog(true);
				}
			};
		}
		return cancelAction;
	}
	
	/**
	 * Only hides the dialog; it is not disposed. isCanceled() then returns the argument: true after
	 * cancel, false after create.
	 */
	protected void closeDialog(boolean cancel) {
		setCanceled(cancel);
		setVisible(false);
	}
	
	public static void main(String[] args) {
		CreateReportDialog dial = new CreateReportDialog(new ScanSnapshot());
		dial.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dial.setVisible(true);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	private ScanSnapshot getReport() {
		return report;
	}

	public void setReport(ScanSnapshot report) {
		this.report = report;
	}
	
	/**
	 * Writes the widgets' values back into the same snapshot that was passed to the constructor
	 * and returns it. The start time comes from the edited report date, and the end time is always
	 * the moment of the call. The casts hold because each getter built its panel with that content
	 * type.
	 */
	public ScanSnapshot collectReport() {
		report.setSessionName(((SuspectInfoPanel)getSysInfoPanel().getContentComponent()).getReportName());
		report.setStartTime(((SuspectInfoPanel)getSysInfoPanel().getContentComponent()).getReportDate());
		report.setEndTime(new Date());
		report.setHost(((SuspectInfoPanel)getSysInfoPanel().getContentComponent()).getReportHost());
		report.setCredentials(((SuspectInfoPanel)getSysInfoPanel().getContentComponent()).getReportInfo());
		report.setEnvironment(((ReportSpecificationPanel)getSectionsPanel().getContentComponent()).getOptions());
		report.setDetails(((SystemInfoPanel)getSuspectPanel().getContentComponent()).getSystemInfo());
		return report;
	}
}
