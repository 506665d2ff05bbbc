/*
 * Shows a table of the application's libraries, one row per manifest item from EnvironmentInfo,
 * with columns for jar file name, title, vendor, version and build date, plus a Close button. The
 * constructor fetches the items, populate sets the title and fills the content pane, and pack then
 * sizes the window from the table's column widths. Header and button texts are read from the
 * message bundle when the class loads.
 */
package com.tortelix.viewer.about;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.tortelix.common.ResourceLoader;
import com.tortelix.environment.AttachedItem;
import com.tortelix.environment.EnvironmentInfo;
import com.tortelix.viewer.ObjectTableModel;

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

import org.apache.commons.resources.Messages;

/**
 * Shows the manifest information of the libraries in a table.
 */
public class ManifestViewerDialog extends JDialog {
    /**
     * Must come before the text constants, since static fields initialize top to bottom and those
     * constants call getMessage on it.
     */
    private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true);

	private static final String titleText = ManifestViewerDialog.messages.getMessage("ManifestViewer.title");
	private static final String closeButtonText = ManifestViewerDialog.messages.getMessage("button.text.close");

    protected static final String jarFileNameHeader = ManifestViewerDialog.messages.getMessage("ManifestViewer.header.jarfilename");
    protected static final String titleHeader = ManifestViewerDialog.messages.getMessage("ManifestViewer.header.title");
    protected static final String vendorHeader = ManifestViewerDialog.messages.getMessage("ManifestViewer.header.vendor");
    protected static final String versionHeader = ManifestViewerDialog.messages.getMessage("ManifestViewer.header.version");
    protected static final String buildDateHeader = ManifestViewerDialog.messages.getMessage("ManifestViewer.buildDate");

    private JButton closeButton;

	/** CREATORS **/

	/** Creates a new instance of ManifestViewerDialog */
	public ManifestViewerDialog(Component parent) {
        // The items are fetched once, so the table shows the libraries as they were when the
        // dialog was built.
        ArrayList<AttachedItem> items =
            EnvironmentInfo.getManifestItems();
        populate(items);
        this.pack();
	} // c'tor


    protected void populate(ArrayList<AttachedItem> items) {
        this.setTitle(ManifestViewerDialog.titleText);

        JPanel contentPanel = (JPanel)getContentPane();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(createManifestTable(items), BorderLayout.CENTER);
        contentPanel.add(
            ButtonBarFactory.buildOKBar(getCloseButton()),
            BorderLayout.SOUTH);
    }


    private JButton getCloseButton() {
        if (this.closeButton == null) {
            this.closeButton = new JButton(ManifestViewerDialog.closeButtonText);
            this.closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    close();
                } // actionPerformed()
            });
        } // if

        return this.closeButton;
} // getCloseButton()


    protected void close() {
        // dispose hides and releases the dialog, which also returns control to a caller blocked in
        // the modal setVisible, such as showManifestViewer.
        this.dispose();
    } // close()


    private JScrollPane createManifestTable(ArrayList<AttachedItem> manifestItems) {
        ObjectTableModel<AttachedItem> model = new ObjectTableModel<AttachedItem>() {
            {
                // The anonymous model's instance initializer fills the inherited column names;
                // their order must match the case numbers in getValueAt, e.g. index 2 is the
                // vendor both here and there.
                this.columnNames = new String[] {
                    jarFileNameHeader,
                    titleHeader,
                    vendorHeader,
                    versionHeader,
                    buildDateHeader
                };
            }

            public Object getValueAt(int row, int col) {
                // A row past the end of the list, or a column outside 0 to 4, yields null, which
                // the table shows as an empty cell.
                if (row < getRows().size()) {
                    AttachedItem item = (AttachedItem) getRows().get(row);
                    switch(col) {
                        case 0: return item.getJarFileName();
                        case 1: return item.getTitle();
                        case 2: return item.getVendor();
                        case 3: return item.getVersion();
                        case 4: return item.getBuildDate();
                    } // switch
                } // if

                return null;
            } // getValueAt()
        };

        JTable table = new JTable(model);
        // The preferred widths add up to 650 pixels: 150, 150, 200, 75 and 75.
        table.getColumnModel().getColumn(0).setPreferredWidth(150);
        table.getColumnModel().getColumn(1).setPreferredWidth(150);
        table.getColumnModel().getColumn(2).setPreferredWidth(200);
        table.getColumnModel().getColumn(3).setPreferredWidth(75);
        table.getColumnModel().getColumn(4).setPreferredWidth(75);
        // With auto-resize off, the columns keep these widths instead of being squeezed to the
        // viewport, and the scroll pane shows a horizontal bar whenever the dialog is narrower.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        model.addRows(manifestItems);

        return scrollPane;
    } // createManifestTable()

} // ManifestViewerDialog
