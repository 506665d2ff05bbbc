/*
 * Shows a dialog listing every ScanReport from ScanReportRegistry in a five-column table: JAR file
 * name, title, vendor, version and build date. The constructor fetches the reports, builds the
 * content with the table in the center and a close button below, and packs. The close button only
 * disposes the dialog.
 */
package com.tortelix.viewer.about;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.tortelix.scan.ScanReportRegistry;
import com.tortelix.scan.ScanReport;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.common.ResourcesSingleton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.resources.Messages;

public class ManifestViewer extends JDialog {

  /**
   * This must be declared above the header constants, which read it during class initialization.
   */
  private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

  private static final String TITLE = messages.getMessage("ManifestViewer.title");

  private static final String CLOSE_BUTTON_TEXT = messages.getMessage("button.text.close");

  protected static final String JAR_FILENAME_HEADER = messages.getMessage("ManifestViewer.header.jarfilename");

  protected static final String TITLE_HEADER = messages.getMessage("ManifestViewer.header.title");

  protected static final String VENDOR_HEADER = messages.getMessage("ManifestViewer.header.vendor");

  protected static final String VERSION_HEADER = messages.getMessage("ManifestViewer.header.version");

  protected static final String BUILD_DATE_HEADER = messages.getMessage("ManifestViewer.buildDate");

  private JButton closeButton;

  public ManifestViewer(Component owner) {
    buildContent(ScanReportRegistry.getReports());
    pack();
  }

  /**
   * The content pane is used directly with a BorderLayout: the table goes in the center and the
   * button bar in the south.
   */
  protected void buildContent(ArrayList<ScanReport> list) {
    setTitle(TITLE);
    JPanel panel = (JPanel) getContentPane();
    panel.setLayout(new BorderLayout());
    panel.add(createManifestTable(list), BorderLayout.CENTER);
    panel.add(ButtonBarFactory.buildOKBar(getCloseButton()), BorderLayout.SOUTH);
  }

  private JButton getCloseButton() {
    if (closeButton == null) {
      closeButton = new JButton(CLOSE_BUTTON_TEXT);
      closeButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          close();
        }

      });
    }
    return closeButton;
  }

  /**
   * Only disposes the dialog; a modal setVisible(true) on this viewer returns once it is disposed.
   */
  protected void close() {
    dispose();
  }

  private JScrollPane createManifestTable(ArrayList<ScanReport> list) {
    // The anonymous subclass's instance initializer sets the column names after the
    // ObjectTableModel constructor has run. Their order must match the column indices in
    // getValueAt.
    ObjectTableModel table = new ObjectTableModel<ScanReport>() {

      {
        columnNames = new String[] { JAR_FILENAME_HEADER, TITLE_HEADER, VENDOR_HEADER, VERSION_HEADER,
          BUILD_DATE_HEADER };
      }

      public Object getValueAt(int row, int col) {
        // A row past the end of the list, or a column outside 0 to 4, falls through to null.
        if (row < getRows().size()) {
          ScanReport report = getRows().get(row);
          switch (col) {
          case (0):
            return report.getJarFilename();
          case (1):
            return report.getTitle();
          case (2):
            return report.getVendor();
          case (3):
            return report.getVersion();
          case (4):
            return report.getBuildDate();

          }
        }
        return null;
      }
    };
    JTable jTable = new JTable(table);
    // The preferred widths add up to 650 pixels: 150, 150, 200, 75 and 75.
    jTable.getColumnModel().getColumn(0).setPreferredWidth(150);
    jTable.getColumnModel().getColumn(1).setPreferredWidth(150);
    jTable.getColumnModel().getColumn(2).setPreferredWidth(200);
    jTable.getColumnModel().getColumn(3).setPreferredWidth(75);
    jTable.getColumnModel().getColumn(4).setPreferredWidth(75);
    // With auto-resize off, the columns keep these widths instead of being squeezed into the
    // viewport, and the scroll pane shows a horizontal bar when they are wider than it.
    jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    JScrollPane scrollPane = new JScrollPane(jTable);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    table.setRows(list);
    return scrollPane;
  }

}
