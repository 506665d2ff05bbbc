/*
 * Displays a read-only summary of one scan session along with a table of the file records it
 * found. The constructor builds the form, which also creates the table model, then loads the file
 * list into that model. It fills the summary fields from the ScanTiming, using the list size as
 * the file count. Elapsed time is formatted by hand; start and stop use a medium time format and
 * file dates a short date-time format. Done simply disposes the dialog.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.scan.FileRecord;
import com.tortelix.scan.ScanTiming;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.apache.commons.resources.Messages;

/**
 * Provides a summary of the files and access to the timing
 * for a particular session.
 */
public class SessionLogDialog extends JDialog {

  private static Messages resources = 
    ResourcesSingleton.getResources(
        "com.tortelix.viewer.resources.clientViewer",
        true);
  
  // Label and button text
  private static final String modifyDateLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.modifyDate");
  private static final String accessDateLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.accessDate");
  private static final String ownerLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.owner");
  private static final String filenameLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.filename");
  private static final String createDateLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.createDate");
  private static final String groupLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.group");  
  private static final String doneButtonText = 
    resources.getMessage("button.text.done");

  private static final String fileDetailsLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.fileDetails");

  private static final String elapsedTimeLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.elapsedTime");
  private static final String stopTimeLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.stopTime");
  private static final String startTimeLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.startTime");
  private static final String filesLocatedLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.filesLocated");
  private static final String baseDirectoryLabel = 
    resources.getMessage(
        "SessionLogDialog.label.text.baseDirectory");
  private static final String summaryLabel = resources.getMessage(
      "SessionLogDialog.label.text.summary"); 

  // Components 
  private JButton doneButton;
  private JTextField elapsedTimeField;
  private JTextField stopTimeField;
  private JTextField startTimeField;
  private JTextField filesLocatedField;
  private JTextField baseDirectoryField;
  private JTable fileTable;
  
  // Data model
  private ObjectTableModel<FileRecord> fileTableModel;
  /**
   * Time of day only, in the default locale; used for the start and stop fields.
   */
  private DateFormat timeFormat = 
    DateFormat.getTimeInstance(DateFormat.MEDIUM);
  
  /**
   * Either argument may be null: a null list leaves the table empty and gives a file count of 0,
   * and a null timing leaves the summary fields blank. The dialog is built without an owner, and
   * parent only positions it. buildLayout must come first, because it creates fileTableModel.
   */
  public SessionLogDialog(
      Component parent, 
      ScanTiming scanTiming,
      List<FileRecord> fileList) 
  {
    super();
    buildLayout();
    if (fileList != null) {
      fileTableModel.setRows(fileList);
    }
    if (scanTiming != null) {
      populateSession(
        scanTiming, 
        fileList != null ? fileList.size() : 0);
    }
    pack();
    setLocationRelativeTo(parent);
  }

  /**
   * Start and stop values are read as milliseconds since the epoch and shown as times of day.
   */
  private void populateSession(
    ScanTiming scanTiming,
    int fileCount) 
  {
    // Set the base directory
    getBaseDirectoryField().setText(scanTiming.getBaseDirectory());
    // Set the start and stop time
    getStartTimeField().setText(timeFormat.format(
        new Date(scanTiming.getStartTime())));
    getStopTimeField().setText(timeFormat.format(
        new Date(scanTiming.getStopTime())));
    // Set the number of files
    getFilesLocatedField().setText(
        Integer.toString(fileCount));
    // Calculate the elapsed time and set the elapsed time
    // field
    int h,m,s;
    int millis;
    // Splits the millisecond total by repeated division. For 3,723,456 ms the steps give 456 ms, 3
    // s, 2 min and 1 h, which displays as 01:02:03.456.
    long totalMillis = scanTiming.getElapsedTime(); 
    millis = (int)(totalMillis % 1000L);
    totalMillis /= 1000L;
    s = (int)(totalMillis % 60L);
    totalMillis /= 60L;
    m = (int) totalMillis % 60;
    totalMillis /= 60L;
    h = (int)(totalMillis % 60L);
    StringBuilder elapsed = new StringBuilder();
    // Hours, minutes and seconds are each padded to two digits.
    if (h < 10) {
      elapsed.append("0");
    }
    elapsed.append(h);
    elapsed.append(":");
    if (m < 10) {
      elapsed.append("0");
    }
    elapsed.append(m);
    elapsed.append(":");
    if (s < 10) {
      elapsed.append("0");
    }
    elapsed.append(s);
    elapsed.append(".");
    // Milliseconds are padded to three digits: 7 becomes 007 and 45 becomes 045.
    if (millis < 100) {
      elapsed.append("0");
    }
    if (millis < 10) {
      elapsed.append("0");
    }
    elapsed.append(millis);
    getElapsedTimeField().setText(elapsed.toString());
  }
  
  private void buildLayout() {
    // Fourteen columns: labels in columns 2, 6 and 10, fields in 4, 8 and 12, and column 13 taking
    // the extra width. Rows 2 and 8 hold separators, rows 4 and 6 the summary fields, row 10 the
    // table and row 12 the Done bar.
    FormLayout layout = new FormLayout(
        "4dlu, right:pref, 2dlu, right:pref, 2dlu, right:pref, 2dlu, left:pref, " +
        "2dlu, right:pref, 2dlu, left:pref, pref:grow, 4dlu",
        "6dlu, pref, 4dlu, pref, 2dlu, pref, " +
        "6dlu, pref, 4dlu, pref, 4dlu, pref, 6dlu");
   
    PanelBuilder builder = new PanelBuilder(layout);
    CellConstraints cc = new CellConstraints();
    builder.addSeparator(
        summaryLabel, cc.xyw(2, 2, 12));
    
    builder.add(
       new JLabel(baseDirectoryLabel), 
       cc.xy(2, 4));
    // The base-directory field spans columns 4 to 8, above both the start and stop time fields.
    builder.add(
        getBaseDirectoryField(), 
        cc.xyw(4, 4, 5));
    
    builder.add(
      new JLabel(filesLocatedLabel), 
      cc.xy(10, 4));
    builder.add(
      getFilesLocatedField(), 
      cc.xy(12, 4));

    builder.add(
        new JLabel(startTimeLabel), 
        cc.xy(2, 6));
    builder.add(
        getStartTimeField(), 
        cc.xy(4, 6));
    
    builder.add(
        new JLabel(stopTimeLabel), 
        cc.xy(6, 6));
    builder.add(
        getStopTimeField(), 
        cc.xy(8, 6));

    builder.add(
        new JLabel(elapsedTimeLabel), 
        cc.xy(10, 6));
    builder.add(
        getElapsedTimeField(), 
        cc.xy(12, 6));

    builder.addSeparator(
        fileDetailsLabel, cc.xyw(2, 8, 12));
    
    // getFileTable also creates fileTableModel, so the constructor can fill rows only after this
    // call.
    builder.add(
        new JScrollPane(getFileTable()),
        cc.xyw(2, 10, 12));
    builder.add(
        ButtonBarFactory.buildRightAlignedBar(getDoneButton()),
        cc.xyw(2, 12, 12));
    
    getContentPane().setLayout(new BorderLayout());
    // "Center" is the literal value of BorderLayout.CENTER.
    getContentPane().add(builder.getPanel(), "Center");
  }
  
  private JButton getDoneButton() {
    if (doneButton == null) {
      doneButton = new JButton(doneButtonText);
      doneButton.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              close();
            }
          });
    }
    return doneButton;
  }
  
  /**
   * Done routes through this method, so overriding it changes what Done does.
   */
  protected void close() {
    dispose();
  }

  /**
   * Each call builds a fresh model and table and overwrites both fields; buildLayout calls it
   * once.
   */
  private JTable getFileTable() {
    final String[] columns = { 
      filenameLabel,
      createDateLabel,
      accessDateLabel,
      modifyDateLabel,
      ownerLabel,
      groupLabel
    };
    
    fileTableModel = new ObjectTableModel<FileRecord>() {
 
      // One formatter per model, used for the three date columns, whose values are millisecond
      // timestamps.
      private DateFormat dateFormat =  
        DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
      {
        this.columnNames = columns;
      }
      
      public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex > rows.size()) {
          return null;
        }
        
        FileRecord record = rows.get(rowIndex);
        // Columns follow the header order: file name, the three dates as short date and time,
        // owner and group. Any other index gives null.
        switch (columnIndex) {
        case 0:
          return record.getFileName();
        case 1:
          return dateFormat.format(new Date(record.getCreateDate()));
        case 2:
          return dateFormat.format(new Date(record.getAccessDate()));
        case 3:
          return dateFormat.format(new Date(record.getModifiedDate()));
        case 4:
          return record.getOwner();
        case 5:
          return record.getGroup();
        default:
          return null;
        }
      }
    };
    fileTable = new JTable(fileTableModel);
    fileTable.setSelectionMode(
        ListSelectionModel.SINGLE_SELECTION);

    return fileTable;
  }

  
  /**
   * Read-only summary fields. The constructor argument is the preferred width in columns: 30 for
   * the base directory and 10 for the rest.
   */
  private JTextField getElapsedTimeField() {
    if (elapsedTimeField == null) {
      elapsedTimeField = new JTextField(10);
      elapsedTimeField.setEditable(false);
    }
    
    return elapsedTimeField;
  }

  private JTextField getStopTimeField() {
    if (stopTimeField == null) {
      stopTimeField = new JTextField(10);
      stopTimeField.setEditable(false);
    }
    
    return stopTimeField;
  }

  private JTextField getStartTimeField() {
    if (startTimeField == null) {
      startTimeField = new JTextField(10);
      startTimeField.setEditable(false);
    }
    
    return startTimeField;
  }

  private JTextField getFilesLocatedField() {
    if (filesLocatedField == null) {
      filesLocatedField = new JTextField(10);
      filesLocatedField.setEditable(false);
    }
    
    return filesLocatedField;
  }

  private JTextField getBaseDirectoryField() {
    if (baseDirectoryField == null) {
      baseDirectoryField= new JTextField(30);

      baseDirectoryField.setEditable(false);
    }
    
    return baseDirectoryField;
  }
}
