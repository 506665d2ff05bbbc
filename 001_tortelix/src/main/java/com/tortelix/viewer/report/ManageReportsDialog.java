/*
 * Lists saved ScanSnapshots from a ReportStore in a single-selection table and lets the user
 * delete one or export it as a PDF. Selecting a row stores the report and enables the action
 * buttons together through setSelected. Deleting removes the report from the store first and from
 * the table only if that succeeds. Export asks for a file in a loop that handles overwrite
 * prompts, then writes the PDF while a wait cursor is shown.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.lowagie.text.DocumentException;
import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.viewer.model.FlagSet;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.pdf.PdfReportGenerator;
import com.tortelix.viewer.dockingwindows.Controller;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.resources.Messages;

public class ManageReportsDialog extends JDialog {
	
	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer",true);
	private static final String nameLabel = messages.getMessage("ManageReportsDialog.label.text.name");
	private static final String reportDateLabel = messages.getMessage("ManageReportsDialog.label.text.reportDate");
	private static final String suspectLabel = messages.getMessage("ManageReportsDialog.label.text.suspect");
	private static final String doneText = messages.getMessage("button.text.done");
	private static final String deleteText = messages.getMessage("ManageReportsDialog.button.text.delete");
	private static final String viewText = messages.getMessage("ManageReportsDialog.button.text.view");
	private static final String existsTitle = messages.getMessage("ManageReportsDialog.error.title.exists");
	private static final String reportTitle = messages.getMessage("ManageReportsDialog.error.title.report");
	private static final String reportText = messages.getMessage("ManageReportsDialog.error.text.report");
	private static final String createText = messages.getMessage("ManageReportsDialog.button.text.create");
	private static final String title = messages.getMessage("ManageReportsDialog.title");
	
	protected ReportStore store;
	private JButton createButton;
	private JButton viewButton;
	private JButton deleteButton;
	private JButton doneButton;
	private ScanSnapshot selectedReport;
	private JTable table;
	private ObjectTableModel<ScanSnapshot> model;

	public ManageReportsDialog(Frame owner, ReportStore store) {
		super(owner);
		setStore(store);
		setTitle(title);
		layoutComponents();
		// Must follow layoutComponents, which creates the table model the loaded rows go into;
		// pack has already run by then, so the size is not fitted to the rows.
		loadReports();
		setLocationRelativeTo(owner);
	}
	
	private void loadReports() {
		List<ScanSnapshot> list = getStore().listReports();
		model.addRows(list);
	}
	
	private void layoutComponents() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createTablePane(),BorderLayout.CENTER);
		getContentPane().add(buildButtonBar(),BorderLayout.SOUTH);
		pack();
	}
	
	private Component buildButtonBar() {
		// Left-aligned bar holding done, delete and create, in that order.
		return ButtonBarFactory.buildLeftAlignedBar(new JButton[] {getDoneButton(),getDeleteButton(),getCreateButton()});
	}
	
	private JButton getCreateButton() {
		if(createButton == null) {
			createButton = new JButton(createText);
			// Stays disabled until setSelected enables it; while Controller reports offline, a
			// click shows an error instead of exporting.
			createButton.setEnabled(false);
			createButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					if (Controller.isOffline()) {
						JOptionPane.showMessageDialog(null,reportText,reportTitle,JOptionPane.ERROR_MESSAGE);
					} else exportReport();
				}
			});
		}
		return createButton;
	}
	
	protected void exportReport() {
		boolean exportReport = true;
		int response = -1;
		File chosenReport = null;
		ScanSnapshot report = getSelectedReport();
		if (report!=null) {
			SystemInfoFileChooser chooser = new SystemInfoFileChooser(PdfReportGenerator.getReportDirectory(),report.getEnvironment());
			// Reopens the chooser until a file is settled or the chooser is dismissed;
			// exportReport turns false on yes, on cancel, or on a file that does not exist yet.
			while (exportReport && chooser.showSaveDialog(null)==JFileChooser.APPROVE_OPTION) {
				chosenReport = chooser.getChosenFile();
				// A name not ending in "pdf" gets the extension, so "scan" becomes "scan.pdf";
				// only the suffix is checked, so "mypdf" is kept as is.
				if (!chosenReport.getName().endsWith("pdf")) 
					chosenReport = new File(chosenReport.getAbsolutePath()+".pdf");
					
				if (chosenReport.exists()) {
					// Closing this prompt without a choice returns CLOSED_OPTION, which keeps the
					// loop going just like no.
					response = JOptionPane.showConfirmDialog(ManageReportsDialog.this,
							messages.getMessage("ManageReportsDialog.confirm.text.overwrite",chosenReport.getName()),
							existsTitle,
							JOptionPane.YES_NO_CANCEL_OPTION);
					
					// "no" lets the user pick another file, "cancel" gives up
					if (response == JOptionPane.YES_OPTION || response == JOptionPane.CANCEL_OPTION)
						exportReport = false;
				} else {
					// A file that does not exist yet counts as confirmed, so the write below runs.
					response = JOptionPane.YES_OPTION;
					exportReport = false;
				}
			}
			// Writes only when the last answer was yes. Without any prompt, response stays -1 if
			// the chooser was dismissed at once. After a no followed by dismissing the chooser it
			// holds NO, so nothing is written.
			if (response == JOptionPane.YES_OPTION) {
				writePdf(report, chooser.getAccessoryOptions(), chosenReport);
			}
		}
	}

	/**
	 * Shows a wait cursor while the generator writes the report with the current user status and
	 * the chosen flags. File and document errors are printed and shown in an error box, and the
	 * finally block restores the default cursor on every path.
	 */
	private void writePdf(ScanSnapshot report, FlagSet flagSet, File chosenReport) {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			PdfReportGenerator.writeLocatedImagesReport(
					chosenReport, 
					Controller.getUserStatus(), 
					report, 
					flagSet);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), reportTitle, JOptionPane.ERROR_MESSAGE);
		} catch (DocumentException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), reportTitle, JOptionPane.ERROR_MESSAGE);
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	private JButton getViewButton() {
		if(viewButton == null) {
			viewButton = new JButton(viewText);
			viewButton.setEnabled(false);
			viewButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					
				}
			});
			viewButton.setEnabled(false);
		}
		return viewButton;
	}
	
	private JButton getDeleteButton() {
		if(deleteButton == null) {
			deleteButton = new JButton(deleteText);
			deleteButton.setEnabled(false);
			deleteButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					ScanSnapshot report = getSelectedReport();
					
					deleteReport(report);
				}
			});
		}
		return deleteButton;
	}

	/**
	 * Changes the view only when the store confirms the removal: the selection is cleared first,
	 * which disables the three buttons, and then the row is dropped. On failure the dialog stays
	 * as it was.
	 */
	protected void deleteReport(ScanSnapshot report) {
		if (getStore().deleteReport(report)) {
			setSelected(null, false);
			model.removeItem(report);
		}
	}
	
	private JButton getDoneButton() {
		if(doneButton == null) {
			doneButton = new JButton(doneText);
			doneButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
					dispose();
				}
			});
		}
		return doneButton;
	}
	
	private JScrollPane createTablePane() {
		String[] headers = { reportDateLabel, nameLabel, suspectLabel };
		model = new ObjectTableModel<ScanSnapshot>() {
			
			{
				// Instance initializer copies the local headers into the model's column names when
				// the model is built.
				columnNames = headers;
			}

			@Override
			public Object getValueAt(int row, int column) {
				if (row>rows.size()) return null;
				ScanSnapshot message = rows.get(row);
				// Column 0 is the snapshot's end time, 1 its session name and 2 its host name; any
				// other column gives null.
				switch(column) {
				case 0:
					return message.getEndTime();
				case 1:
					return message.getSessionName();
				case 2:
					return message.getHostName();
				}
				return null;
			} 
		};
        
		table = new JTable(model);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent e) {
				// Skips events fired while the selection is still changing and handles only the
				// final one.
				if (e.getValueIsAdjusting())
					return;
				
				int selectedRow = -1;
				ScanSnapshot selectedModel = null;
				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if (!lsm.isSelectionEmpty()) {
					selectedRow = lsm.getMinSelectionIndex();
					selectedModel = model.getRow(selectedRow);
				}
				
				// An empty selection keeps selectedRow at -1, leaving the stored report and the
				// buttons unchanged. A row whose report differs from the stored one enables the
				// buttons. An event for the report already stored disables them while keeping it
				// stored.
				if (selectedRow>-1 && selectedRow<model.getRowCount())
					if (selectedModel!=getSelectedReport()) {
						setSelected(selectedModel,true);
					} else setSelected(selectedModel, false);
			}
		});
		// Single selection makes getMinSelectionIndex the one selected row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane sPane = new JScrollPane(table);
		return sPane;
	}
	
	/**
	 * Keeps the stored report and the enabled state of delete, view and create in step; every
	 * selection change goes through here.
	 */
	protected void setSelected(ScanSnapshot selectedReport, boolean selected) {
		this.selectedReport = selectedReport;
		getDeleteButton().setEnabled(selected);
		getViewButton().setEnabled(selected);
		getCreateButton().setEnabled(selected);
	}

	protected ScanSnapshot getSelectedReport() {
		return selectedReport;
	}

	public ReportStore getStore() {
		return store;
	}

	public void setStore(ReportStore store) {
		this.store = store;
	}
}
