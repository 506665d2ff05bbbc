/*
 * Shows the saved scan snapshots from a ReportStore in a single-selection table and lets the user
 * export the selected one to PDF or delete it. The constructor builds the table and button bar,
 * then loads every snapshot from the store into the table model. The table's selection listener
 * records the chosen snapshot in selectedReport and enables the action buttons through
 * updateSelection. The Create and Delete handlers then act on that same field. Export runs a
 * save-file loop that may ask about overwriting, then passes the snapshot, the chosen report
 * options and the file to ScanReportPdf.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.lowagie.text.DocumentException;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.model.ScanSnapshot;
import com.tortelix.viewer.report.model.ReportSpecification;
import com.tortelix.viewer.report.pdf.ScanReportPdf;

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

/**
 * Provides the user facing dialog for managing scan reports,
 * including the options to view, save, and delete.
 */
public class ManageReportsDialog extends JDialog {

  /**
   * Message bundle shared by every instance; the label and title strings below are resolved from
   * it once, when the class is loaded.
   */
  private static Messages resources = 
    ResourcesSingleton.getResources(
        "com.tortelix.viewer.resources.clientViewer",
        true);
  
  private static final String nameLabel = 
    resources.getMessage("ManageReportsDialog.label.text.name"); 
  private static final String reportDateLabel =
    resources.getMessage("ManageReportsDialog.label.text.reportDate");
  private static final String suspectLabel =
    resources.getMessage("ManageReportsDialog.label.text.suspect"); 
  private static final String doneLabel =
    resources.getMessage("button.text.done");
  private static final String deleteLabel =
    resources.getMessage("ManageReportsDialog.button.text.delete");
  private static final String viewLabel =
    resources.getMessage("ManageReportsDialog.button.text.view");
  /**
   * Title of the confirmation shown when the chosen PDF file already exists.
   */
  private static final String existsTitle = 
    resources.getMessage("ManageReportsDialog.error.title.exists");
  /**
   * Used by the error shown when export is refused while disconnected; writePdf also reuses this
   * title for write failures.
   */
  private static final String reportErrorTitle =
    resources.getMessage("ManageReportsDialog.error.title.report");
  private static final String reportErrorText =
    resources.getMessage("ManageReportsDialog.error.text.report");

  private static final String createLabel =
    resources.getMessage("ManageReportsDialog.button.text.create");
  private static final String dialogTitle =
    resources.getMessage("ManageReportsDialog.title");

  
  // Backing store for the reports
  protected ReportStore reportStore;
  
  // UI Elements
  private JButton saveButton, viewButton, deleteButton;
  private JButton doneButton;
  /**
   * Snapshot last passed to updateSelection; null until a row is chosen and again after a delete.
   * The button handlers act on this value rather than reading the table.
   */
  private ScanSnapshot selectedReport;
  private JTable reportTable;
  private ObjectTableModel<ScanSnapshot> reportTableModel;
    
  /**
   * Order matters: the store must be set before loadReports reads it, and layoutDialog must run
   * before loadReports because it creates reportTableModel. Positioning comes last, so the packed
   * size is known.
   */
  public ManageReportsDialog(Frame parent, ReportStore store) {
    super(parent);
    setReportStore(store);
    setTitle(dialogTitle);
    layoutDialog();
    
    // After creating and laying out the components, load in the report list
    loadReports();
    setLocationRelativeTo(parent);
  }

  
  /**
   * Replaces the table rows with the full list from the store; the selection and the button states
   * are not touched here.
   */
  private void loadReports() { 
    List<ScanSnapshot> reports = 
      getReportStore().loadAll();
    reportTableModel.setRows(reports);
  }
  
  /**
   * The table fills the center and the button bar sits below it; pack sizes the dialog before any
   * rows are loaded.
   */
  private void layoutDialog() {
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(buildTablePanel(), BorderLayout.CENTER);
    getContentPane().add(buildButtonBar(),  BorderLayout.SOUTH);
    pack();
  }

  private Component buildButtonBar() {
    return ButtonBarFactory.buildLeftAlignedBar(new JButton[] {
        getDoneButton(),
        getDeleteButton(), 
        getSaveButton(),
    });
  }
  
  /**
   * Created on first call and returned unchanged afterwards; the button starts disabled and only
   * updateSelection enables it.
   */
  private JButton getSaveButton() {
    if (saveButton == null) {
      saveButton = new JButton(createLabel);
      saveButton.setEnabled(false);
      saveButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // While the controller reports a disconnected state, export is refused with an error
              // dialog instead of running.
              if (Controller.isDisconnected()) {
                JOptionPane.showMessageDialog(null,
                    reportErrorText,
                    reportErrorTitle,
                    JOptionPane.ERROR_MESSAGE);
              } else {
                exportReport(getSelectedReport());
              }
            }
          });
    }
    return saveButton;
  }

  /**
   * Does nothing for a null snapshot. Otherwise it opens a save chooser prefilled from the
   * snapshot's own specification with extended options. The chooser is shown again until the user
   * picks a file that does not exist, agrees to overwrite, or cancels.
   */
  protected void exportReport(ScanSnapshot report) {
    if (report != null) {
      ReportSpecificationPanel specPanel = 
        new ReportSpecificationPanel(report.getSpecification(), true);
      ReportFileChooser chooser = 
        new ReportFileChooser(ScanReportPdf.reportFile(), specPanel);
      // Starts as CANCEL so that dismissing the chooser on its first showing writes nothing.
      int ret = JOptionPane.CANCEL_OPTION;
      File selectedFile = null;
      while (chooser.showSaveDialog(null) == 
        JFileChooser.APPROVE_OPTION) 
      {
        selectedFile = chooser.getSelectedFile2();
        // Any name not ending in pdf gets .pdf appended: for example, report becomes report.pdf,
        // while report.pdf is kept as it is.
        if (!selectedFile.getName().endsWith("pdf")) {
          selectedFile = new File(
              selectedFile.getAbsolutePath() + ".pdf");
        }

        // A new file needs no confirmation, so the loop ends as if the user had agreed to write.
        if (!selectedFile.exists()) {
          ret = JOptionPane.YES_OPTION;
          break;
        }
        ret = JOptionPane.showConfirmDialog(
            this,
            resources.getMessage("ManageReportsDialog.confirm.text.overwrite",
                selectedFile.getName()),
            existsTitle,
            JOptionPane.YES_NO_CANCEL_OPTION);   
        // This reduces to YES or CANCEL ending the loop. NO, or closing the confirmation, shows
        // the chooser again so another name can be picked.
        if ((ret == JOptionPane.YES_OPTION )
          || ((ret != JOptionPane.NO_OPTION) 
          && (ret == JOptionPane.CANCEL_OPTION))) 
        {
          break;
        }
      }
      // JOptionPane.OK_OPTION and YES_OPTION have the same value, so the PDF is written only for a
      // new file or a confirmed overwrite; any other outcome writes nothing.
      if (ret == JOptionPane.OK_OPTION) {
        writePdf(report, 
          chooser.getReportInfo(), 
          selectedFile);
      }
    }
  }

  /**
   * Shows the wait cursor during the write, and the finally block restores the default cursor
   * whether the write succeeds or throws. File and document errors are printed and shown in an
   * error dialog with the exception's localized message. Other exceptions pass to the caller.
   */
  private void writePdf(
     ScanSnapshot report, 
     ReportSpecification spec, 
     File selectedFile) 
  {
    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      ScanReportPdf.writeScanReport(
          selectedFile, 
          com.tortelix.viewer.dockingwindows.Controller.getUserStatus(),
          report,
          spec);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), reportErrorTitle, JOptionPane.ERROR_MESSAGE);
    } catch (DocumentException e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), reportErrorTitle, JOptionPane.ERROR_MESSAGE);
    } finally {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  private JButton getViewButton() {
    if (viewButton == null) {
      viewButton = new JButton(viewLabel);
      viewButton.setEnabled(false);
      viewButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              
            }});
      viewButton.setEnabled(false);
    }
    
    return viewButton;
  }

  private JButton getDeleteButton() {
    if (deleteButton == null) {
      deleteButton = new JButton(deleteLabel);
      deleteButton.setEnabled(false);
      deleteButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              ScanSnapshot toBeDeleted = getSelectedReport();
              deleteReport(toBeDeleted);
            }
          });
    }
    return deleteButton;
  }

  /**
   * The row is removed only when the store reports success. Clearing the selection first disables
   * the buttons, so the deleted snapshot cannot be acted on again. On failure nothing changes and
   * no message is shown.
   */
  protected void deleteReport(ScanSnapshot toBeDeleted) {
    if (getReportStore().delete(toBeDeleted)) {
      updateSelection(null, false);
      reportTableModel.removeItem(toBeDeleted);
    }
  }


  private JButton getDoneButton() {
    if (doneButton == null) {
      doneButton = new JButton(doneLabel);
      doneButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Hides the dialog and then disposes it, releasing its native window resources.
              setVisible(false);
              dispose();
            }
          });
    }
    
    return doneButton;
  }

  /**
   * Creates reportTableModel as a side effect, so it must run before loadReports or any other use
   * of that field.
   */
  private JScrollPane buildTablePanel() {
    final String[] columns = {
       reportDateLabel,
       nameLabel,
       suspectLabel,
    };
    
    reportTableModel = new ObjectTableModel<ScanSnapshot>() {
      {
        // Instance initializer: the column headers come from the localized labels captured in the
        // enclosing method.
        this.columnNames = columns;
      }
      
      public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex > rows.size()) {
          return null;
        }
        
        ScanSnapshot report = rows.get(rowIndex);
        // Columns follow the header order: report date, name, then host name. Any other column
        // index yields null.
        switch (columnIndex) {
        case 0:
          return report.getReportDate();
        case 1:
          return report.getName();
        case 2:
          return report.getHostName();
        default:
          return null;
        }
      }
    };
    reportTable = new JTable(reportTableModel);
    reportTable.getSelectionModel().addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            // Skips the intermediate events fired while the user is still changing the selection.
            if (e.getValueIsAdjusting()) {
              return;
            }
            int minIndex = -1;
            ScanSnapshot selectedReport = null;
            ListSelectionModel lsm = 
              (ListSelectionModel)e.getSource();
            // When the selection is empty, minIndex stays -1 and nothing below runs, so the
            // previous selectedReport and button states are kept.
            if (!lsm.isSelectionEmpty()) {
              minIndex = lsm.getMinSelectionIndex();
              selectedReport = reportTableModel.getRow(minIndex);
            } 
            if ((minIndex > -1) 
              && (minIndex < reportTableModel.getRowCount())) 
            {
              // Compared by reference to the stored snapshot; only a different object enables the
              // buttons.
              if (selectedReport != getSelectedReport()) {
                updateSelection(selectedReport, true);
              } else {
                updateSelection(selectedReport, false);
              }
            }
          }
        });
    // With single selection, the minimum selected index is the one selected row.
    reportTable.setSelectionMode(
        ListSelectionModel.SINGLE_SELECTION);
    return new JScrollPane(reportTable);
  }

  /**
   * Stores the snapshot and gives Delete, View and Create the same enabled state. Passing null
   * with false is how deleteReport clears the selection.
   */
  protected void updateSelection(ScanSnapshot report, boolean enabled) {
    // Remember the selected report
    this.selectedReport = report;
    getDeleteButton().setEnabled(enabled);
    getViewButton().setEnabled(enabled);
    getSaveButton().setEnabled(enabled);
  }
 
  /**
   * Return the currently selected report
   */
  protected ScanSnapshot getSelectedReport() {
    return selectedReport;
  }


  public ReportStore getReportStore() {
    return reportStore;
  }

 
  public void setReportStore(ReportStore store) {
   this.reportStore = store;  
  }
}
