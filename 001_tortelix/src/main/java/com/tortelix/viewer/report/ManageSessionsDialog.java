/*
 * Shows the scan sessions returned by SessionManager in a single-selection table and lets the user
 * delete a session, view its log in a modal SessionLogDialog, or write it to a PDF file. The
 * table's selection listener stores the chosen session in selectedSession and enables the three
 * action buttons. Each button handler reads that field back, so an action runs on whichever
 * session was last stored there. The log view and the PDF writer call session.load() before they
 * read the session's timing and files or write the report. Buttons are built by their getters on
 * first use, and setSelectedSession calls those same getters, so it works no matter which code
 * touches a button first.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.lowagie.text.DocumentException;
import com.tortelix.common.ResourceLoader;
import com.tortelix.scan.FileRecord;
import com.tortelix.scan.ScanSession;
import com.tortelix.scan.ScanTiming;
import com.tortelix.session.SessionManager;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.report.pdf.ScanReportPdf;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.Date;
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
import org.apache.log4j.Logger;

/**
 * Displays a list of reports already input to the system. Report details
 * can be viewed or deleted.
 *
 */
public class ManageSessionsDialog extends JDialog
{
  /**
   * Loaded once per class; every label string below is looked up from this bundle when the class
   * is first initialised.
   */
  private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true);
  private static final String viewLogText = messages.getMessage("ManageSessionsDialog.button.text.viewLog");
  private static final String deleteLogText = messages.getMessage("ManageSessionsDialog.button.text.deleteLog");
  private static final String errorTitle = messages.getMessage("ManageSessionsDialog.error.title");
  private static final String errorText = messages.getMessage("ManageSessionsDialog.error.text");
  private static final String createPdfText = messages.getMessage("ManageSessionsDialog.button.text.createPdf");
  private static final String titleText = messages.getMessage("ManageSessionsDialog.title");
  private static final String existsTitle = messages.getMessage("ManageSessionsDialog.error.exists.title");
  private static final String sizeHeader = messages.getMessage("ManageSessionsDialog.label.text.size"); // 4th data column label
  private static final String dateHeader = messages.getMessage("ManageSessionsDialog.label.text.date"); // 1st data column label
  private static final String sessionNameHeader = messages.getMessage("ManageSessionsDialog.label.text.sessionName"); // 3rd data column label
  private static final String timeHeader = messages.getMessage("ManageSessionsDialog.label.text.time");
  private static final String doneText = messages.getMessage("button.text.done");

  private static final Logger log = Logger.getLogger(ManageSessionsDialog.class.getName());

  /**
   * Shared cursor instances used by showWaitCursor and showDefaultCursor around viewLog's load;
   * writePdf uses the predefined cursors instead.
   */
  private static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
  private static final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);


  private JButton createPdfButton;
  private JButton deleteLogButton;
  private JButton doneButton;

  /**
   * Last session stored by the table listener, or null after a delete; it changes only through
   * setSelectedSession.
   */
  private ScanSession selectedSession;
  private JTable sessionTable;
  /**
   * Created inside createSessionTablePane during initLayout, so it exists before the constructor
   * adds rows to it.
   */
  private ObjectTableModel<ScanSession> sessionModel;
  private JButton viewLogButton;


  public ManageSessionsDialog(Frame parentFrame)
  {
    super(parentFrame);
    setTitle(titleText);
    initLayout();
    log.debug("initializing ManageSessionsDialog");
    // Must come after initLayout, because sessionModel is created there; pack then runs again so
    // the dialog is sized with the rows filled in.
    sessionModel.addRows (SessionManager.getSessions());
    pack();
    setLocationRelativeTo(parentFrame);
  }

  // Create and place sub-components
  private void initLayout()
  {
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(createSessionTablePane(), BorderLayout.CENTER);
    getContentPane().add(createButtonBar(), BorderLayout.SOUTH);
    pack();
  }

  private Component createButtonBar()
  {
    // The array order sets the left-to-right order of the buttons in the bar.
    return ButtonBarFactory.buildLeftAlignedBar(
      new JButton[] {getDoneButton(), getDeleteLogButton(), getViewLogButton(), getCreatePdfButton()});
  }

  /** Returns createPdfButton attribut valued via getCreatePdfButton(). */
  private JButton getCreatePdfButton() {
    if (createPdfButton == null) {
      createPdfButton = new JButton (createPdfText);
      // Starts disabled and is only enabled by setSelectedSession with a true flag, so it is off
      // until a row is picked.
      createPdfButton.setEnabled(false);
      createPdfButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          // While the Controller reports a disconnected state, only an error message is shown and
          // no file chooser opens.
          if (Controller.isDisconnected()){
            JOptionPane.showMessageDialog(null, errorText, errorTitle, JOptionPane.ERROR_MESSAGE);
          } else {
            exportPdf();
          }
        }});
    }
    return createPdfButton;
  }

  /**
   * Archives the selected session in Adobe Acrobat format.
   */
  protected void exportPdf() {
    // Nothing happens when no session is stored, for example right after a delete.
    ScanSession session = getSelectedSession();
    if (session != null){
      // get a filename first
      final JFileChooser fc = new JFileChooser (SessionManager.getOutputDirectory());
      File outFile = null; // output pdf file

      int confirmAction = JOptionPane.YES_OPTION; // set to no if user does not agree
      // get confirmation of overwrite if such action is about to happen
      for (boolean fileWasSelected = false; !fileWasSelected ;){

        if (fc.showSaveDialog(null) ==  JFileChooser.APPROVE_OPTION){
          fileWasSelected = true;
          // Reset on each pass so a No answer from an earlier pass cannot block writing a new,
          // non-existing file.
          confirmAction = JOptionPane.YES_OPTION;
          outFile = fc.getSelectedFile();
          // Only the ending "pdf" is checked, so "report" becomes "report.pdf" while a name
          // already ending in pdf is kept unchanged.
          if (!outFile.getName().endsWith("pdf")) {
            outFile = new File (outFile.getAbsolutePath() + ".pdf");
          }
        } else {
          return;
        }

        if (outFile.exists()){
          // 'Yes' overwrites, 'Cancel' gives up, anything else asks for another file
          confirmAction = JOptionPane.showConfirmDialog(this,
            messages.getMessage("ManageReportsDialog.confirm.text.overwrite",
                outFile.getName()),           
            existsTitle, JOptionPane.YES_NO_CANCEL_OPTION);
          switch (confirmAction){
          case JOptionPane.YES_OPTION: break;
          case JOptionPane.CANCEL_OPTION: return;
          case JOptionPane.NO_OPTION:
          // No, and any other answer such as closing the confirm dialog, clears the flag so the
          // loop opens the chooser again.
          default: fileWasSelected = false; break;
          }
        }
      }
      // output only if a file was selected AND overwrite was agreed
      if (confirmAction == JOptionPane.YES_OPTION){
        writePdf(session, outFile);
      }
    }
  }

  // selected file overwrite approved by user here, if need be
  private void writePdf(ScanSession session, File outFile) {
    try {
      // The success path and both caught exceptions set the default cursor back after the wait
      // cursor.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Loads the session's data before the report writer reads it.
      session.load();
      ScanReportPdf.writeFilesScannedReport(outFile,
        Controller.getUserStatus(), session);
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      // The exception's localized message is shown in an error dialog owned by this dialog.
      JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), errorTitle, JOptionPane.ERROR_MESSAGE);
    } catch (DocumentException e) {
      e.printStackTrace();
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), errorTitle, JOptionPane.ERROR_MESSAGE);
    }
  }

  /** Returns deleteLogButton attribut valued via getDeleteLogButton(). */
  private JButton getDeleteLogButton() {
    if (deleteLogButton == null) {
      deleteLogButton = new JButton (deleteLogText);
      deleteLogButton.setEnabled(false);
      deleteLogButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          ScanSession session = getSelectedSession();
          // Reached only while the button is enabled, which requires a session to have been
          // stored.
          deleteSession(session);
        }});
    }
    return deleteLogButton;
  }

  /** Returns viewLogButton attribut valued via getViewLogButton(). */
  private JButton getViewLogButton() {
    if (viewLogButton == null) {
      viewLogButton = new JButton (viewLogText);
      viewLogButton.setEnabled(false);
      viewLogButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          ScanSession session = getSelectedSession();
          viewLog(session);
        }});
    }
    return viewLogButton;
  }

  /**
   * Loads the session with the wait cursor shown, restores the cursor, then opens the log dialog
   * with the loaded timing and file records.
   */
  protected void viewLog(ScanSession session) {
    showWaitCursor();
    session.load();
    showDefaultCursor();
    showLogDialog(session.getTiming(), session.getFiles());
  }

  private void showWaitCursor() {
    setCursor(waitCursor);
  }

  private void showDefaultCursor() {
    setCursor(defaultCursor);
  }

  private void showLogDialog(ScanTiming info, List<FileRecord> log) {
    SessionLogDialog dialog = new SessionLogDialog(this, info, log);
    // As a modal dialog, setVisible below blocks until the log dialog is closed.
    dialog.setModal(true);
    dialog.setVisible(true);
  }

  /**
   * Deletes the stored session by id first, then clears the selection and disables the buttons,
   * then removes the row from the table model.
   */
  protected void deleteSession(ScanSession session) {
    SessionManager.delete(session.getId());
    // Clearing here keeps later button actions from running on the deleted session.
    setSelectedSession(null, false);
    sessionModel.removeItem(session);
  }

  private JButton getDoneButton() {
    if (doneButton == null) {
      doneButton = new JButton(doneText);
      doneButton.addActionListener( new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          // The dialog is disposed as well as hidden, releasing its window resources.
          ManageSessionsDialog.this.setVisible(false);
          ManageSessionsDialog.this.dispose();
        }});
    }
    return doneButton;
  }

  private JScrollPane createSessionTablePane() {
    // Header order matches the cases in getValueAt: 0 date, 1 time, 2 name, 3 size.
    final String[] headers = {dateHeader, timeHeader, sessionNameHeader, sizeHeader};
    sessionModel = new ObjectTableModel<ScanSession> () {
      // Both formatters use the default locale's SHORT style and are created once per model.
      private DateFormat df = DateFormat.getDateInstance ( DateFormat.SHORT);
      private DateFormat tf = DateFormat.getTimeInstance ( DateFormat.SHORT);
      {columnNames = headers; }
      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex > rows.size()) return null;
        ScanSession row = rows.get(rowIndex);
        switch (columnIndex){
        // Columns 0 and 1 format the same millisecond timestamp, one as a date and one as a time
        // of day.
        case 0: return df.format(new Date(row.getTimestamp()));
        case 1: return tf.format(new Date(row.getTimestamp()));
        case 2: return row.getName();
        case 3: return row.getSize();
        default: return null;
        }
      }};

      sessionTable = new JTable(sessionModel);
      // event handler that enables buttons when user selects row
      sessionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          // skip extra events to be tossed
          if (e.getValueIsAdjusting()) return;
          // nothing selected (default)
          int selected = -1;
          ScanSession sessionInfo = null;
          ListSelectionModel lsm = (ListSelectionModel) e.getSource();
          boolean somethingSelected = !lsm.isSelectionEmpty();
          if (somethingSelected){
            // With single selection the minimum index is the only selected row.
            selected = lsm.getMinSelectionIndex();
            sessionInfo = sessionModel.getRow(selected);
          }
          // An empty selection leaves selected at -1, so neither branch runs and the stored
          // session and button states stay unchanged.
          if (selected > -1 && selected < sessionModel.getRowCount()){
            // A session different from the stored one enables the buttons; an event reporting the
            // already stored session stores it again with the buttons disabled.
            if (sessionInfo != getSelectedSession()){
              setSelectedSession(sessionInfo, true);
            } else {
              setSelectedSession(sessionInfo, false);
            }
          }
        }});
      // Single selection is what makes getMinSelectionIndex above the one selected row.
      sessionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      return new JScrollPane(sessionTable);
  }


  /**
   * The flag sets the enabled state of the delete, view and PDF buttons together; deleteSession
   * passes null and false.
   */
  protected void setSelectedSession(ScanSession sessionInfo, boolean log) {
    this.selectedSession = sessionInfo;
    getDeleteLogButton().setEnabled (log);
    getViewLogButton().setEnabled(log);
    getCreatePdfButton().setEnabled(log);
  }

  protected ScanSession getSelectedSession() {
    return selectedSession;
  }

}
