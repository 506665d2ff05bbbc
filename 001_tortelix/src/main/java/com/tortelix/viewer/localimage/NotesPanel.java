/*
 * Shows the notes of one ImageSubmission in a single-selection table and turns clicks into note
 * events instead of editing the table itself. setSubmission, also reached through recordChanged
 * and clear, rebuilds the rows from clones of the submission's notes and resets the buttons.
 * Create, edit and delete post CreateNoteEvent, UpdateNoteEvent or DeleteNoteEvent on the
 * EventBus. The table changes again only through addNote, removeNote or replaceNote. Edit and
 * delete stay disabled until the selection listener finds a note the current user owns or
 * administers.
 */
package com.tortelix.viewer.localimage;

import com.tortelix.eventbus.EventBus;
import com.tortelix.model.ImageSubmission;
import com.tortelix.events.CreateNoteEvent;
import com.tortelix.events.DeleteNoteEvent;
import com.tortelix.events.UpdateNoteEvent;
import com.tortelix.common.ResourceLoader;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.viewer.dockingwindows.Closable;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.listeners.Clearable;
import com.tortelix.viewer.listeners.SubmissionListener;
import com.tortelix.viewer.submitters.SubmitterLabels;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.resources.Messages;

@SuppressWarnings("serial")
public class NotesPanel extends JPanel implements Closable, SubmissionListener, Clearable {
    private static Messages messages = ResourceLoader.loadMessages("com.tortelix.viewer.resources.clientViewer",
            true);
    private static final String errorMessage = messages.getMessage("ViewNotesPanel.error.text");
    private static final String errorTitle = messages.getMessage("ViewNotesPanel.error.title");
    private static final String createButtonText = messages.getMessage("button.text.create");
    private static final String deleteButtonText = messages.getMessage("button.text.delete");
    private static final String editButtonText = messages.getMessage("button.text.edit");
    private static final String agesLabel = messages.getMessage("ViewNotesPanel.label.text.ages");
    private static final String userLabel = messages.getMessage("ViewNotesPanel.label.text.user");
    private static final String sexLabel = messages.getMessage("ViewNotesPanel.label.text.sex");
    private static final String notesLabel = messages.getMessage("ViewNotesPanel.label.text.notes");
    private static final String numberLabel = messages
            .getMessage("ViewNotesPanel.label.text.number");
    private static final String caseNumberLabel = messages
            .getMessage("ViewNotesPanel.label.text.caseNumber");
    private static final String dateLabel = messages.getMessage("ViewNotesPanel.label.text.date");
    private JPanel buttonPanel;
    private JButton createButton;
    private JButton editButton;
    private JButton deleteButton;
    private JTable table;
    private ObjectTableModel<ImageNote> model;
    private ImageSubmission submission;

    public NotesPanel() {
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
            buttonPanel.add(getCreateButton());
            buttonPanel.add(getEditButton());
            buttonPanel.add(Box.createHorizontalStrut(5));
            buttonPanel.add(getDeleteButton());
        }
        return buttonPanel;
    }

    /**
     * Starts disabled; the table's selection listener enables it when the selected note's
     * submitter is the current user or the user is an admin.
     */
    private JButton getEditButton() {
        if (editButton == null) {
            editButton = new JButton(editButtonText);
            editButton.setEnabled(false);
            editButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editSelectedNote();
                }
            });
        }
        return editButton;
    }

    /**
     * Works on a copy made with the ImageNote copy constructor, so the shown row is untouched. The
     * ownership check is repeated because a double-click reaches here whatever the button's state.
     */
    protected void editSelectedNote() {
        ImageNote n = getSelectedNote();
        if (n != null && Controller.isOwnerOrAdmin(n.getSubmitter())) {
            ImageNote ic = new ImageNote(n);
            CreateNotesDialog h = new CreateNotesDialog(ic, true);
            h.setLocationRelativeTo(SwingUtilities.getWindowAncestor(NotesPanel.this));
            h.setVisible(true);
            if (h.isValid()) {
                updateNote(n, h.buildNote());
            }
        }
    }

    /**
     * The note built by the dialog takes the id and image id of the original so the
     * UpdateNoteEvent refers to the same note; the table row is not changed here.
     */
    protected void updateNote(ImageNote old, ImageNote n2) {
        n2.setId(old.getId());
        n2.setImageId(old.getImageId());
        EventBus.getInstance().post(new UpdateNoteEvent(n2));
    }

    /**
     * Returns null when no row is selected; the view row serves directly as model index, which
     * holds because no sorter is installed on this table.
     */
    protected ImageNote getSelectedNote() {
        ImageNote n = null;
        int row = table.getSelectedRow();
        if (row != -1) {
            // get item
            n = model.getRow(row);
        }
        return n;
    }

    private JButton getDeleteButton() {
        if (deleteButton == null) {
            deleteButton = new JButton(deleteButtonText);
            deleteButton.setEnabled(false);
            deleteButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteSelectedNote();

                }
            });
        }
        return deleteButton;
    }

    /**
     * Posts a DeleteNoteEvent only when the current user owns the selected note or is an admin.
     */
    protected void deleteSelectedNote() {
        ImageNote n = getSelectedNote();
        if (n != null && Controller.isOwnerOrAdmin(n.getSubmitter())) {
            EventBus.getInstance().post(new DeleteNoteEvent(n));
        }
        // Both buttons are disabled even when nothing was posted; a later selection change can
        // enable them again through the listener.
        getDeleteButton().setEnabled(false);
        getEditButton().setEnabled(false);

    }

    /**
     * Starts disabled; setSubmission enables it once a submission with an image id other than -1,
     * or an offline-submitted one, is shown.
     */
    private JButton getCreateButton() {
        if (createButton == null) {
            createButton = new JButton(createButtonText);
            createButton.setEnabled(false);
            createButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // With no submission the id is -1 and isOfflineSubmitted is false, so the
                    // warning is shown; an offline-submitted record passes even with a negative
                    // id.
                    if (getSelectedImageId() < 0 && !isOfflineSubmitted()) {
                        JOptionPane.showMessageDialog(NotesPanel.this,
                                errorMessage,
                                errorTitle,
                                JOptionPane.WARNING_MESSAGE);
                    } else {
                        CreateNotesDialog h = new CreateNotesDialog();
                        h.setLocationRelativeTo(SwingUtilities.getWindowAncestor(NotesPanel.this));
                        h.setVisible(true);
                        if (h.isValid()) {
                            ImageNote n = h.buildNote();
                            // Create date and image id are filled in here, not by the dialog; for
                            // an offline submission the image id can be negative and is stored as
                            // it is.
                            n.setCreateDate(System.currentTimeMillis());
                            n.setImageId(getSelectedImageId());
                            submitNote(n);
                        }
                    }
                }
            });
        }
        return createButton;
    }

    protected void submitNote(ImageNote n) {
        EventBus.getInstance().post(new CreateNoteEvent(n));
    }

    public void addNote(ImageNote n) {
        model.addRow(n);
    }

    public void removeNote(ImageNote n) {
        model.removeItem(n);
    }

    /**
     * Finds the row whose id equals that of n and swaps in n, so the replacement is appended to
     * the end of the list rather than put at the old position. The break ends the for-each loop
     * right after the list is modified, before its iterator would see the change. A note with no
     * matching id is ignored.
     */
    public void replaceNote(ImageNote n) {
        List<ImageNote> rows = model.getRows();
        for (ImageNote note : rows) {
            if (note.getId() == n.getId()) {
                rows.remove(note);
                rows.add(n);
                break;
            }
        }

    }

    /**
     * Image id of the current submission's signature, narrowed to int by the cast, or -1 when no
     * submission is set.
     */
    protected int getSelectedImageId() {
        return (int) (getRecord() != null ? getRecord().getSignatureMatch().getSignature().getId()
                : -1);
    }

    protected boolean isOfflineSubmitted() {
        return getRecord() != null ? getRecord().offlineSubmitted() : false;
    }

    /**
     * Builds model, table and listeners; the header order must match the switch in getValueAt,
     * which maps columns 0 to 6 onto the note's fields.
     */
    private JScrollPane createTablePanel() {
        final String[] columns = {
                dateLabel, userLabel, caseNumberLabel, sexLabel, numberLabel, agesLabel, notesLabel
        };

        model = new ObjectTableModel<ImageNote>() {
            {
                columnNames = columns;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                if (rowIndex > rows.size()) {
                    return null;
                }

                Object returnObj = null;
                ImageNote note = rows.get(rowIndex);

                // Any other column index yields null. Column 1 goes through SubmitterLabels, so
                // its text depends on the current user's status.
                switch (columnIndex) {
                    case 0:
                        returnObj = note.getCreateDate();
                        break;
                    case 1:
                        returnObj = SubmitterLabels.describeSubmitter(note.getSubmitter(),
                                Controller.getUserStatus());
                        break;
                    case 2:
                        returnObj = note.getCaseNumber();
                        break;
                    case 3:
                        returnObj = note.getGenderString();
                        break;
                    case 4:
                        returnObj = note.getNumberOfPeople();
                        break;
                    case 5:
                        returnObj = note.getAgeString();
                        break;
                    case 6:
                        returnObj = note.getNotesText();
                        break;
                }
                return returnObj;
            }
        };

        table = new JTable(model);
        // Skips adjusting events so only the final selection counts; edit and delete are enabled
        // only for a note the current user owns or, as admin, may change.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            private ImageNote previous;

            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                boolean enabled = false;
                int index = table.getSelectedRow();
                ImageNote selectedNote = null;
                if (index != -1) {
                    selectedNote = model.getRow(index);
                    enabled = true;
                    if (selectedNote != previous) {
                        previous = selectedNote;
                    }
                }
                if (selectedNote != null && Controller.isOwnerOrAdmin(selectedNote.getSubmitter())) {
                    getDeleteButton().setEnabled(enabled);
                    getEditButton().setEnabled(enabled);
                }
            }
        });
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane sp = new JScrollPane(table);
        // A double-click opens the edit dialog; editSelectedNote does its own null and ownership
        // checks.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editSelectedNote();
                }
            }
        });
        return sp;
    }

    /**
     * Edit and delete are disabled because the old selection is gone; create is enabled only for a
     * submission with an image id other than -1 or one submitted offline. Passing null empties the
     * table and disables all three buttons.
     */
    public void setSubmission(ImageSubmission rec) {
        this.submission = rec;
        model.clearRows();
        getDeleteButton().setEnabled(false);
        getEditButton().setEnabled(false);

        if (getSelectedImageId() == -1 && !isOfflineSubmitted()) {
            getCreateButton().setEnabled(false);
        } else {
            getCreateButton().setEnabled(true);
        }

        if (rec != null) {
            onQueriedChanged(rec.getSignatureMatch().hasRecordBeenQueried());
        }

        if (rec != null && rec.getNotes() != null) {
            // The raw (List) cast lets the notes be iterated as ImageNote; each is cloned so the
            // table never holds the submission's own objects, and a note that cannot be cloned is
            // printed and left out.
            for (Iterator<ImageNote> i = ((List<ImageNote>) (List) rec.getNotes()).iterator(); i.hasNext();) {
                ImageNote n = i.next();
                try {
                    model.addRow((ImageNote) n.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onQueriedChanged(boolean b) {
    }

    public ImageSubmission getRecord() {
        return submission;
    }

    public void recordChanged(ImageSubmission info, Category c) {
        setSubmission(info);
    }

    public void clear() {
        setSubmission((ImageSubmission) null);
    }

    public boolean canClose() {
        return model.getRowCount() > 0;
    }

}
