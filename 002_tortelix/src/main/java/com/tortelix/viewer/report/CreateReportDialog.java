/*
 * Builds a three-tab wizard dialog that edits a ScanSnapshot. The tabs hold the report's name,
 * date and related details, the report specification, and computer information. Each tab is a
 * WizardPanel that wraps a content panel, and all three share the same create-PDF, store and
 * cancel actions, while per-tab next and back actions switch the selected tab. Create and store
 * copy every tab's values back into the snapshot through buildReport and then hide the dialog, and
 * cancel only hides it. The caller then reads isCanceled and isPdfCreated to learn which button
 * ended it.
 */
package com.tortelix.viewer.report;

import com.tortelix.common.ResourcesSingleton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.apache.commons.resources.Messages;

public class CreateReportDialog extends JDialog {
	/**
	 * Loaded once when the class is initialized, and every button, tab and title label below is
	 * resolved from it at that moment.
	 */
	private static Messages messages = ResourcesSingleton
			.getResources(
					"com.tortelix.viewer.resources.clientViewer", true);
	private final static String cancelButtonText = messages.getMessage("button.text.cancel");
	private final static String createPdfButtonText = messages.getMessage("button.text.create.pdf");
	private final static String storeSpecButtonText = messages.getMessage("button.text.store.spec");
	private final static String previousButtonText = messages.getMessage("button.text.previous");
	private final static String nextButtonText = messages.getMessage("button.text.next");
	private final static String systemInfoTabText = messages.getMessage("CreateReportTabbedPanel.tab.text.sysInfo");
	private final static String sectionsTabText = messages.getMessage("CreateReportTabbedPanel.tab.text.sections");
	private final static String suspectInfoTabText = messages.getMessage("CreateReportTabbedPanel.tab.text.suspectInfo");
	private final static String titleText = messages.getMessage("CreateReportTabbedPanel.title");
	private JTabbedPane tabbedPane;
	private boolean canceled;
	private ComponentAction cancelAction;
	private ComponentAction storeSpecAction;
	private ComponentAction createPdfAction;
	private WizardPanel suspectInfoPanel;
	private com.tortelix.viewer.model.ScanSnapshot report;
	private WizardPanel sectionsPanel;
	private ComponentAction previousAction;
	private ComponentAction nextSectionsAction;
	private WizardPanel systemInfoPanel;
	private ComponentAction nextSysInfoAction;
	/**
	 * Only the create-PDF action sets this to true, so after a close with canceled false, a false
	 * value here means the store action ended the dialog.
	 */
	private boolean pdfCreated=false;

	
	public CreateReportDialog(com.tortelix.viewer.model.ScanSnapshot report) {
		super();
		// The report must be set before any panel getter runs, because each panel's content is
		// built from the report's current values.
		setReport(report);
		setTitle(titleText );
		tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		tabbedPane.addTab(suspectInfoTabText , getSuspectInfoPanel());
		tabbedPane.addTab(sectionsTabText, getSectionsPanel());
		tabbedPane.addTab(systemInfoTabText, getSystemInfoPanel());
		// The actions are wired only after all three tabs exist, and the getters return the same
		// cached panels that were added as tabs, which setSelectedComponent needs in order to find
		// them.
		getSuspectInfoPanel().setNextAction(getNextSectionsAction());
		getSectionsPanel().setBackAction(getPreviousAction());
		getSectionsPanel().setNextAction(getNextSysInfoAction());
		getSystemInfoPanel().setBackAction(getNextSectionsAction());

		getSuspectInfoPanel().layoutPanel();
		getSectionsPanel().layoutPanel();
		getSystemInfoPanel().layoutPanel();
		
		getContentPane().add(tabbedPane);
		pack();
		setLocationRelativeTo(null);
	}

	private WizardPanel getSystemInfoPanel() {
		if(systemInfoPanel==null) {
			systemInfoPanel = new WizardPanel(new SystemInfoPanel(getReport().getComputerInfo()),null, null, getCreatePdfAction(), getStoreSpecAction(), getCancelAction());
		}
		return systemInfoPanel;
	}

	private ComponentAction getNextSysInfoAction() {
		if(nextSysInfoAction==null) {
			// Each navigation action is created once and bound to its target panel, so
			// actionPerformed just selects that tab.
			nextSysInfoAction = new ComponentAction(nextButtonText, getSystemInfoPanel()) {
				public void actionPerformed(ActionEvent e) {
					showTab(getComponent());
				}
			};
		}
		return nextSysInfoAction;
	}

	private ComponentAction getPreviousAction() {
		if(previousAction==null) {
			previousAction = new ComponentAction(previousButtonText, getSuspectInfoPanel()) {
				public void actionPerformed(ActionEvent e) {
					showTab(getComponent());
				}
			};
		}
		return previousAction;
	}
	
	protected void showTab(Component content) {
		tabbedPane.setSelectedComponent(content);
	}

	private ComponentAction getNextSectionsAction() {
		if(nextSectionsAction==null) {
			nextSectionsAction = new ComponentAction(nextButtonText, getSectionsPanel()) {
				public void actionPerformed(ActionEvent e) {
					showTab(getComponent());
				}
			};
		}
		return nextSectionsAction;
	}

	private WizardPanel getSuspectInfoPanel() {
		if(suspectInfoPanel==null) {
			suspectInfoPanel = new WizardPanel(new SuspectInfoPanel(getReport().getName(),getReport().getInvestigatorInfo(),getReport().getLocation()),null, null, getCreatePdfAction(), getStoreSpecAction(), getCancelAction());
		}
		return suspectInfoPanel;
	}

	private WizardPanel getSectionsPanel() {
		if(sectionsPanel==null) {
			sectionsPanel = new WizardPanel(new ReportSpecificationPanel(report.getSpecification()),null, null, getCreatePdfAction(), getStoreSpecAction(), getCancelAction());
		}
		return sectionsPanel;
	}

	/**
	 * A single instance is shared by all three tabs, so enabling or disabling this action affects
	 * the create button on every tab.
	 */
	private ComponentAction getCreatePdfAction() {
		if (createPdfAction==null) {
			createPdfAction = new ComponentAction(createPdfButtonText) {
				public void actionPerformed(ActionEvent e) {
					// The snapshot is filled before the flags change and the dialog is hidden, so
					// it is complete by the time the caller sees the dialog close.
					buildReport();
					setPdfCreated(true);
					closeDialog(false);
				}
			};
		}
		return createPdfAction;
	}

	private ComponentAction getStoreSpecAction() {
		if (storeSpecAction==null) {
			storeSpecAction = new ComponentAction(storeSpecButtonText) {
				public void actionPerformed(ActionEvent e) {
					// This does the same as create but leaves pdfCreated false, which is the only
					// difference the caller can observe.
					buildReport();
					closeDialog(false);
				}
			};
		}
		return storeSpecAction;
	}
	
	protected ComponentAction getCancelAction(){
		if (cancelAction==null) {
			cancelAction = new ComponentAction(cancelButtonText) {
				public void actionPerformed(ActionEvent e) {
					// Cancel skips buildReport, so edits made in the tabs are not copied into the
					// snapshot.
					closeDialog(true);
				}
			};
		}
		return cancelAction;
	}

	/**
	 * The dialog is hidden, not disposed, so the caller can still read isCanceled, isPdfCreated
	 * and the report. Cancel passes true; create and store pass false.
	 */
	protected void closeDialog(boolean b) {
		setCanceled(b);
		setVisible(false);
	}

	/**
	 * Standalone preview with an empty Report. Closing the dialog disposes it.
	 */
	public static void main(String[] args) {
		CreateReportDialog createReportDialog = new CreateReportDialog(new com.tortelix.viewer.model.ScanSnapshot());
		createReportDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		createReportDialog.setVisible(true);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	private com.tortelix.viewer.model.ScanSnapshot getReport() {
		return report;
	}

	public void setReport(com.tortelix.viewer.model.ScanSnapshot report) {
		this.report = report;
	}

	/**
	 * Copies the current values of all three tabs into the same snapshot the dialog was given and
	 * returns it, so the caller's object is changed in place. The start time comes from the date
	 * entered on the first tab, while the end time is the moment of the call. The casts rely on
	 * the content types created in the panel getters, so changing one of those types requires
	 * changing the matching cast here.
	 */
	public com.tortelix.viewer.model.ScanSnapshot buildReport() {
		report.setName(((SuspectInfoPanel)getSuspectInfoPanel().getContent()).getReportName());
		report.setStartTime(((SuspectInfoPanel)getSuspectInfoPanel().getContent()).getReportDate());
		report.setEndTime(new Date());
		report.setInvestigatorInfo(((SuspectInfoPanel)getSuspectInfoPanel().getContent()).getSuspectMatch());
		report.setLocation(((SuspectInfoPanel)getSuspectInfoPanel().getContent()).getReportInfo());
		report.setSpecification(((ReportSpecificationPanel)getSectionsPanel().getContent()).getSpecification());
		report.setComputerInfo(((SystemInfoPanel)getSystemInfoPanel().getContent()).getSystemInfo());
		return report;
	}

	public boolean isPdfCreated() {
		return pdfCreated;
	}

	public void setPdfCreated(boolean pdfCreated) {
		this.pdfCreated = pdfCreated;
	}

}
