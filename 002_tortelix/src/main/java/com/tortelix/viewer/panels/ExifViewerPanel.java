package com.tortelix.viewer.panels;

import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.common.metadata.TagEntry;
import com.tortelix.scan.ScanResult;
import com.tortelix.viewer.status.SeedListener;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.resources.Messages;

/**
 * EXIF tags viewer panel.
 */

public class ExifViewerPanel extends JPanel implements SeedListener {

    /**
     * messages
     */
    private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer",
            true);

    /**
     * column header text constants
     */
    private static final String directoryLabelText = messages.getMessage("EXIFViewerPanel.label.text.directory");
    /**
     * These constants call messages, so messages must stay declared above them. Static fields
     * initialise in textual order, and messages would still be null here if it were moved below.
     */
    private static final String nameLabelText = messages.getMessage("EXIFViewerPanel.label.text.name");
    private static final String descriptionLabelText = messages.getMessage("EXIFViewerPanel.label.text.description");

    /**
     * tableModel
     */
    private ObjectTableModel<TagEntry> tableModel;

    /**
     * table
     */
    private JTable table;

    public ExifViewerPanel() {
        setLayout(new BorderLayout());

        // Build the table
        JScrollPane tablePane = createTable();

        // Layout UI
        add(tablePane, BorderLayout.CENTER);
    }

    /**
     * Construct a JTable for displaying results.
     * 
     * @return The scroll pane holding the table.
     */
    private JScrollPane createTable() {

        // Create a table model.
        tableModel = new ObjectTableModel<TagEntry>() {

            {
                // Initialize columns.
                columnNames = new String[] { directoryLabelText,
                                nameLabelText, descriptionLabelText };
            }

            /** {@inheritDoc} */
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Rows past the end of the list yield null rather than an exception.
                if (rowIndex < getRows().size()) {
                    TagEntry entry = getRows().get(rowIndex);

                    switch (columnIndex) {
                    case 0:
                        return entry.getDirectory();
                    case 1:
                        return entry.getName();
                    case 2:
                        return entry.getDescription();
                    }
                }

                // Also reached for any column other than 0 to 2.
                return null;
            }
        };

        // Create the table.
        table = new JTable(tableModel);
        // The preferred widths are 50 + 100 + 500 = 650 pixels. The wide third column gives
        // descriptions room.
        table.getColumnModel().getColumn(0).setPreferredWidth(50);
        table.getColumnModel().getColumn(1).setPreferredWidth(100);
        table.getColumnModel().getColumn(2).setPreferredWidth(500);
        // With auto-resize off, columns keep these widths instead of shrinking to fit the
        // viewport. A panel narrower than 650 pixels therefore relies on the horizontal scroll
        // bar.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        return scrollPane;
    }

    /**
     * Update the table rows.
     * 
     * @param tagList
     *            List of tag entries
     */
    private void setRows(List<TagEntry> tagList) {
        // Update the table model rows.
        tableModel.setRows(tagList);
    }

    /** {@inheritDoc} */
    public void onResultSelected(ScanResult result) {

        // Examine the metadata.
        if (result == null) {
            // No results so just clear the table.
            tableModel.clearRows();

        } else {
            List<TagEntry> tagList = result.getTagList();
            // A null tag list and an empty list both clear the table, the same as a null result.
            // Only a non-empty list replaces the rows.
            if (tagList != null && tagList.size() > 0) {
                // Update the table with the tags
                setRows(tagList);
            } else {
                // No tags so just clear the table.
                tableModel.clearRows();
            }
        }
    }

}
