/*
 * Lists the submission records of one ImageSubmission in a single-selection table with one action
 * button whose meaning follows the selected record. For a crawler-submitted record the button
 * opens a category dialog and may post a MultipleImagesCategorizedEvent; for any other it posts a
 * SubmissionRecordEvent under the delete label. setSubmission, also reached through recordChanged
 * and clear, reloads the rows. The selection listener decides whether the current user may act and
 * relabels the button. removeRecord takes a record out of both the table and the submission and
 * announces it.
 */
package com.tortelix.viewer.localimage;

import com.tortelix.model.ImageSubmission;
import com.tortelix.eventbus.EventBus;
import com.tortelix.common.ResourceLoader;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.SubmissionRecord;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.viewer.dockingwindows.Closable;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.events.MultipleImagesCategorizedEvent;
import com.tortelix.viewer.events.SubmissionRecordDeletedEvent;
import com.tortelix.viewer.events.SubmissionRecordEvent;
import com.tortelix.viewer.listeners.Clearable;
import com.tortelix.viewer.listeners.SubmissionListener;
import com.tortelix.viewer.submitters.SubmitterLabels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.resources.Messages;

public class SubmissionsPanel extends JPanel implements Closable, SubmissionListener, Clearable {

    private static Messages messages = ResourceLoader.loadMessages("com.tortelix.viewer.resources.clientViewer",
            true);
    private static final String changeCategoryButtonText = messages
            .getMessage("ViewSubmissionsPanel.button.text.changeCategory");
    private static final String totalKeywordLabel = messages
            .getMessage("ViewSubmissionsPanel.label.text.totalKeyword");
    private static final String tldLabel = messages
            .getMessage("ViewSubmissionsPanel.label.text.tld");
    private static final String submitterLabel = messages
            .getMessage("ViewSubmissionsPanel.label.text.submitter");
    private static final String keywordDensityLabel = messages
            .getMessage("ViewSubmissionsPanel.label.text.keyworkDensity");
    private static final String categoryLabel = messages
            .getMessage("ViewSubmissionsPanel.label.text.category");
    private static final String imageNameLabel = messages
            .getMessage("ViewSubmissionsPanel.label.text.imageName");
    private static final String maxKeywordLabel = messages
            .getMessage("ViewSubmissionsPanel.label.text.maxKeyword");
    private static final String averageKeywordLabel = messages
            .getMessage("ViewSubmissionsPanel.label.text.averageKeyword");
    private static final String dateLabel = messages
            .getMessage("ViewSubmissionsPanel.label.text.date");
    private static final String deleteButtonText = messages.getMessage("button.text.delete");
    /**
     * Submission whose records are listed; null after clear. removeRecord needs it to be non-null.
     */
    private ImageSubmission imageRecord;
    private javax.swing.JPanel buttonPanel;
    private JButton changeButton;
    private JTable table;
    private ObjectTableModel<SubmissionRecord> model;

    public SubmissionsPanel() {
        initLayout();
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        add(createTablePanel(), BorderLayout.CENTER);
        add(getButtonPanel(), BorderLayout.SOUTH);
    }

    private JPanel getButtonPanel() {
        if (buttonPanel == null) {

            buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.add(getChangeButton());
        }
        return buttonPanel;
    }

    /**
     * Created disabled with the delete label; only the selection listener enables it and switches
     * the label, so the label follows the record that listener last handled.
     */
    private JButton getChangeButton() {
        if (changeButton == null) {
            changeButton = new JButton(deleteButtonText);
            changeButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    SubmissionRecord sr = getSelectedRecord();
                    if (sr != null) {
                        // The same crawlerSubmitted test that chose the label chooses the action
                        // here; a non-crawler record is not removed locally but only announced
                        // through a SubmissionRecordEvent.
                        if (sr.crawlerSubmitted()) {
                            changeCategory(sr);

                        } else {
                            EventBus.getInstance().post(new SubmissionRecordEvent(sr));
                        }
                    }

                }
            });
            changeButton.setEnabled(false);
        }
        return changeButton;
    }

    /**
     * Opens the dialog modally, so the code below runs after it closes. Nothing is posted when the
     * dialog is canceled or the chosen category equals the record's current one; otherwise the
     * event carries the panel's whole ImageSubmission, not the single record.
     */
    protected void changeCategory(SubmissionRecord sr) {
        CategoryChangeDialog cc = new CategoryChangeDialog(sr);
        cc.setModal(true);
        cc.setVisible(true);
        if (!cc.isCanceled()) {
            // update category;
            Category cat = cc.getSelectedCategory();
            if (!cat.equals(sr.getCategory())) {
                MultipleImagesCategorizedEvent mce = new MultipleImagesCategorizedEvent(cat);
                mce.addImage(getImageRecord());
                EventBus.getInstance().post(mce);
            }
        }
    }

    /**
     * Null when no row is selected; the view row serves as model index, which matches because no
     * sorter is installed.
     */
    protected SubmissionRecord getSelectedRecord() {
        SubmissionRecord sr = null;
        int row = table.getSelectedRow();
        if (row != -1) {
            sr = model.getRow(row);
        }
        return sr;
    }

    /**
     * Header order must match the switch in getValueAt, which maps columns 0 to 8 onto the
     * record's getters; any other column yields null.
     */
    private JScrollPane createTablePanel() {
        final String[] columns = {
                dateLabel,
                submitterLabel,
                categoryLabel,
                tldLabel,
                imageNameLabel,
                keywordDensityLabel,
                averageKeywordLabel,
                maxKeywordLabel,
                totalKeywordLabel
        };

        model = new ObjectTableModel<SubmissionRecord>() {
            {
                columnNames = columns;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                if (rowIndex > rows.size()) {
                    return null;
                }

                Object returnObj = null;
                SubmissionRecord record = rows.get(rowIndex);

                switch (columnIndex) {
                    case 0:
                        returnObj = record.getSubmittedDate();
                        break;
                    case 1:
                        // The submitter text depends on the current user's status; rows with a
                        // null submitter are filtered out in setSubmission, so getSubmitter is
                        // non-null here.
                        returnObj = SubmitterLabels.describeSubmitter(record.getSubmitter(),
                                Controller.getUserStatus());
                        break;
                    case 2:
                        returnObj = record.getCategory();
                        break;
                    case 3:
                        returnObj = record.getTopLevelDomain();
                        break;
                    case 4:
                        returnObj = record.getImageName();
                        break;
                    case 5:
                        returnObj = record.getKeywordDensityString();
                        break;
                    case 6:
                        returnObj = record.getAverageKeywordString();
                        break;
                    case 7:
                        returnObj = record.getMaxKeywordString();
                        break;
                    case 8:
                        returnObj = record.getTotalKeywordString();
                        break;
                }
                return returnObj;
            }
        };

        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Adjusting events are skipped, and the index comes from the event's own selection model,
        // which under single selection is the one selected row.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            private SubmissionRecord previous;

            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                int index = -1;
                ListSelectionModel selectionModel = (ListSelectionModel) e.getSource();
                if (!selectionModel.isSelectionEmpty()) {
                    index = selectionModel.getMinSelectionIndex();
                }
                if (index != -1) {
                    SubmissionRecord selected = model.getRow(index);
                    // Reselecting the record already handled returns early, so the button keeps
                    // the state and label set for it.
                    if (selected == previous) {
                        return;
                    } else {
                        previous = selected;
                    }
                    // Only an admin or the record's own submitter may act: for others the button
                    // is disabled; otherwise it is enabled and labelled for a category change on
                    // crawler-submitted records, for deletion on the rest.
                    if (!Controller.isAdminUser()
                            && !Controller.isCurrentUser(selected.getSubmitter().getId())) {
                        getChangeButton().setEnabled(false);
                    } else {
                        getChangeButton().setEnabled(true);
                        if (selected.crawlerSubmitted()) {
                            getChangeButton().setText(changeCategoryButtonText);
                        } else {
                            getChangeButton().setText(deleteButtonText);
                        }
                    }
                }
            }
        });

        return new JScrollPane(table);

    }

    public ImageSubmission getImageRecord() {
        return imageRecord;
    }

    /**
     * Rebuilds the rows from the new submission's records, skipping any in Category.UNKNOWN or
     * with no submitter; null just clears the table. The raw (List) cast lets the records be
     * iterated as SubmissionRecord.
     */
    public void setSubmission(ImageSubmission imageRecord) {
        this.imageRecord = imageRecord;
        model.clearRows();
        if (imageRecord != null && imageRecord.getSubmissionRecords() != null) {
            for (Iterator<SubmissionRecord> i = ((List<SubmissionRecord>) (List) imageRecord
                    .getSubmissionRecords()).iterator(); i.hasNext();) {
                SubmissionRecord sr = i.next();
                if (!sr.getCategory().equals(Category.UNKNOWN) && sr.getSubmitter() != null) {

                    model.addRow(sr);
                }
            }
        }
    }

    /**
     * Removes the table row first, then the submission's own record, then posts a
     * SubmissionRecordDeletedEvent carrying both, so handlers run after both lists are updated. A
     * null record is ignored.
     */
    public void removeRecord(SubmissionRecord sr) {
        if (sr != null) {
            model.removeItem(sr);
            imageRecord.removeSubmissionRecord(sr);
            EventBus.getInstance().post(new SubmissionRecordDeletedEvent(imageRecord, sr));
        }
    }

    /**
     * The category argument is ignored; any change reloads the panel.
     */
    public void recordChanged(ImageSubmission record, Category c) {
        setSubmission(record);
    }

    public void clear() {
        setSubmission((ImageSubmission) null);
    }

    /**
     * True only while at least one record is shown.
     */
    public boolean canClose() {
        return model.getRowCount() > 0;
    }

}
