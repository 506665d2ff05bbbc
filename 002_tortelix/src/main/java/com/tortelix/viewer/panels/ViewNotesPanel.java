package com.tortelix.viewer.panels;

import com.tortelix.scan.ScanResult;
import com.tortelix.eventbus.EventBus;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.ImageNote;
import com.tortelix.viewer.dockingwindows.Cancellable;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.events.CreateImageNoteEvent;
import com.tortelix.viewer.events.DeleteImageNoteEvent;
import com.tortelix.viewer.events.UpdateImageNoteEvent;
import com.tortelix.viewer.status.CategoryListener;
import com.tortelix.viewer.status.SeedListener;
import com.tortelix.viewer.submitters.SubmitterDisplay;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

/**
 * Display case notes for an image.
 * 
 *
 */
public class ViewNotesPanel extends JPanel implements Cancellable, SeedListener, CategoryListener {
	private static Messages resources = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	private static final String errorText = resources.getMessage("ViewNotesPanel.error.text");
	private static final String errorTitle = resources.getMessage("ViewNotesPanel.error.title");
	private static final String labelCreate = resources.getMessage("button.text.create");
	private static final String labelDelete = resources.getMessage("button.text.delete");
	private static final String labelEdit = resources.getMessage("button.text.edit");
	private static final String labelAges = resources.getMessage("ViewNotesPanel.label.text.ages");
	private static final String labelUser = resources.getMessage("ViewNotesPanel.label.text.user");
	private static final String labelSex = resources.getMessage("ViewNotesPanel.label.text.sex");
	private static final String labelNotes = resources.getMessage("ViewNotesPanel.label.text.notes");
	private static final String labelNumber = resources.getMessage("ViewNotesPanel.label.text.number");
	private static final String labelCaseNumber = resources.getMessage("ViewNotesPanel.label.text.caseNumber");
	private static final String labelDate = resources.getMessage("ViewNotesPanel.label.text.date");
	private JPanel buttonPanel;
	private JButton createButton;
	private JButton editButton;
	private JButton deleteButton;
	private JTable noteTable;
	private ObjectTableModel<ImageNote> noteModel;
	private ScanResult result;
	
	/**
	 * Create a new note panel.
	 */
	public ViewNotesPanel() {
		buildUi();
	}
	
	private void buildUi() {
		this.setLayout(new BorderLayout());
		this.add(buildTablePanel(), BorderLayout.CENTER);
		this.add(getButtonPanel(), BorderLayout.SOUTH);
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

	private JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton(labelEdit);
			editButton.setEnabled(false);
			editButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					editNote();
				}
			});
		}
		return editButton;
	}
	
	/**
	 * Allow the operator to edit a note. The operator may only edit their own
	 * notes. If the dialog is valid afterwards an update event is published.
	 * <strong>An editable note is copied and then the dialog box is opened with the
	 * copy.</strong>
	 */
	protected void editNote() {
		// Only the operator's own notes are edited. Any other selection is ignored without a
		// message.
		ImageNote selectedNote = getSelectedNote();
		if (selectedNote != null && Controller.isOwnSubmission(selectedNote.getSubmitter())) {
			// The dialog works on a copy, so the listed note is untouched when the dialog is not
			// valid. This method never changes the list itself.
			ImageNote copy = new ImageNote(selectedNote);
			NotesDialog dialog = new NotesDialog(copy, true);
			dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(this));
			dialog.setVisible(true);
			if (dialog.isValid()) {
				ImageNote newNote = dialog.buildNote();
				replaceNote(selectedNote, newNote);
			}
		}
	}
	
	/**
	 * Publish a note modification event. The original note's ID and image ID are
	 * copied to the edited note.
	 * 
	 * @param originalNote The original note that is selected.
	 * @param editedNote The note that contains the values edited by the operator.
	 */
	protected void replaceNote(ImageNote originalNote, ImageNote editedNote) {
		// The dialog builds a fresh note, so the ID and image ID are carried over so that the
		// update refers to the same stored note and image.
		editedNote.setId(originalNote.getId());
		editedNote.setImageId(originalNote.getImageId());
		EventBus.getInstance().publish(new UpdateImageNoteEvent(editedNote));
	}

	/**
	 * @return The selected {@link ImageNote} or <code>null</code> if no rows
	 * are selected in the table.
	 */
	protected ImageNote getSelectedNote() {
		ImageNote selectedNote = null;
		// No row sorter is installed, so the view row index is also the model row index.
		int row = noteTable.getSelectedRow();
		if (row != -1) {
			selectedNote = (ImageNote) noteModel.getRow(row);
		}
		return selectedNote;
	}

	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton(labelDelete);
			deleteButton.setEnabled(false);
			deleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteNote();
				}
			});
		}
		return deleteButton;
	}
	
	/**
	 * Delete the selected note by publishing a delete event if it is one of the
	 * operator's own notes. The delete and edit buttons are disabled afterwards.
	 */
	protected void deleteNote() {
		ImageNote selectedNote = getSelectedNote();
		if (selectedNote != null && Controller.isOwnSubmission(selectedNote.getSubmitter())) {
			EventBus.getInstance().publish(new DeleteImageNoteEvent(selectedNote));
		}
		// Both buttons are disabled whether or not an event was published. The row is removed only
		// through removeNote.
		getDeleteButton().setEnabled(false);
		getEditButton().setEnabled(false);
	}

	private JButton getCreateButton() {
		if (createButton == null) {
			createButton = new JButton(labelCreate);
			createButton.setEnabled(false); //enabled once a result with an image ID or an offline submission is set
			createButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// An offline submission may get a note without an image ID. Its note then
					// carries -1 from getImageId.
					if (getImageId() < 0 && !isOfflineSubmitted()) {
						JOptionPane.showMessageDialog(ViewNotesPanel.this, errorText, errorTitle, JOptionPane.WARNING_MESSAGE);
					} else {
						NotesDialog dialog = new NotesDialog();
						dialog.setLocationRelativeTo(SwingUtilities.getWindowAncestor(ViewNotesPanel.this));
						dialog.setVisible(true);
						if (dialog.isValid()) {
							ImageNote note = dialog.buildNote();
							// The creation time is stamped here, in milliseconds since the epoch,
							// not by the dialog.
							note.setCreateDate(System.currentTimeMillis());
							note.setImageId(getImageId());
							createNote(note);
						}
					}
				}
			});
		}
		return createButton;
	}

	/**
	 * Create a new note by publishing a create event.
	 */
	protected void createNote(ImageNote note) {
		EventBus.getInstance().publish(new CreateImageNoteEvent(note));
	}
	
	/**
	 * Add a note to the displayed list.
	 *  
	 * @param note The note to be added
	 */
	public void addNote(ImageNote note) {
		noteModel.addRow(note);
	}
	
	/**
	 * Remove the note from the displayed list.
	 * 
	 * @param note The note to be removed
	 */
	public void removeNote(ImageNote note) {
		noteModel.removeItem(note);
	}
	
	/**
	 * Replace the listed note that has the same ID as the updated note.
	 * 
	 * @param updatedNote The modified note.
	 */
	public void updateNote(ImageNote updatedNote) {
		List<ImageNote> noteList = noteModel.getRows();
		// Breaking right after the list changes stops the for-each loop from advancing its
		// iterator, which would throw ConcurrentModificationException. The updated note is
		// appended, so its row moves to the end.
		for (ImageNote storedNote: noteList) {
			if (storedNote.getId() == updatedNote.getId()) {
				noteList.remove(storedNote);
				noteList.add(updatedNote);
				noteModel.fireTableDataChanged();
				break;
			}
		}
	}

	/**
	 * @return The unique image ID or <code>-1</code> if the result is not set.
	 */
	protected int getImageId() {
		// -1 stands for no result. The signature ID is narrowed to int.
		return (int) (getResult() != null ? getResult().getSignatureMatch().getSignature().getId() : -1);
	}
	
	/**
	 * @return <code>true</code> if the image is from an offline submission,
	 * <code>false</code> otherwise.
	 */
	protected boolean isOfflineSubmitted() {
		return getResult() != null ? getResult().offlineSubmitted() : false;
	}
	
	@SuppressWarnings("serial")
	private JScrollPane buildTablePanel() {
		// The heading order must match the cases in getValueAt: 0 date, 1 user, 2 case number, 3
		// sex, 4 number, 5 ages, 6 notes.
		String[] headings = { labelDate, labelUser, labelCaseNumber, labelSex, labelNumber, labelAges,
				labelNotes };
		noteModel = new ObjectTableModel<ImageNote>() {
			{
				columnNames = headings;
			}
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				Object result = null;
				if (rowIndex > rows.size()) {
					return result;
				}
				ImageNote note = (ImageNote) rows.get(rowIndex);
				// A column outside 0 to 6 yields null.
				switch (columnIndex) {
					case 0: {
						result = note.getCreateDate();
						break;
					}
					case 1: {
						// The user column is rendered by SubmitterDisplay according to the current
						// user status.
						result = SubmitterDisplay.getDisplayName(note.getSubmitter(), Controller.getUserStatus());
						break;
					}
					case 2: {
						result = note.getCaseNumber();
						break;
					}
					case 3: {
						result = note.getGenderString();
						break;
					}
					case 4: {
						result = note.getNumberOfPeople();
						break;
					}
					case 5: {
						result = note.getAgeString();
						break;
					}
					case 6: {
						result = note.getNotesText();
						break;
					}
				}
				return result;
			}
		};
		noteTable = new JTable(noteModel);
		noteTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
 
			private ImageNote lastNote; // track changes in selected item
			
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a click or drag are skipped, and only the settled
				// selection is handled.
				if (e.getValueIsAdjusting()) {
					// wait for single click to set state
					return;
				}
				int selectedIndex = noteTable.getSelectedRow();
				boolean nowSelected = false;
				ImageNote selectedNote = null;
				if (selectedIndex != -1) {
					selectedNote = (ImageNote) noteModel.getRow(selectedIndex);
					nowSelected = true;
					if (selectedNote != lastNote) {
						lastNote = selectedNote;
					}
				}
				//only enable buttons if selected note is one of operator's own
				if (selectedNote != null && Controller.isOwnSubmission(selectedNote.getSubmitter())) {
					getDeleteButton().setEnabled(nowSelected);
					getEditButton().setEnabled(nowSelected);
				}
			}
		});
		// Single selection matches getSelectedNote, which reads one row only.
		noteTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(noteTable);
		noteTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click goes through editNote, so the same ownership check applies.
				if (e.getClickCount() == 2) {
					//open dialog to edit on two-click
					editNote();
				}
			}
		});
		return scrollPane;
	}

	@SuppressWarnings("unchecked")
	public void onResultSelected(ScanResult result) {
		this.result = result;
		noteModel.clearRows();
		// A new result clears the table and its selection, so edit and delete start disabled.
		getDeleteButton().setEnabled(false);
		getEditButton().setEnabled(false);
		// Create is enabled when the result has an image ID or came from an offline submission,
		// the same test the create button makes.
		if (getImageId() == -1 && !isOfflineSubmitted()) {
			getCreateButton().setEnabled(false);
		} else {
			getCreateButton().setEnabled(true);
		}
		if (result != null) {
			applyQueryState(result.getSignatureMatch().hasRecordBeenQueried());
		}
		//copy notes, since they should be immutable; otherwise can see edits
		//in search list
		if (result != null && result.getNotes() != null) {
			for (ImageNote note: (List<ImageNote>) (List) result.getNotes()) {
				try {
					// A note whose clone fails is left out of the table.
					noteModel.addRow((ImageNote) note.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Receives whether the image has been queried; currently does nothing.
	 * 
	 * @param queried <code>true</code> if image has been queried.
	 */
	private void applyQueryState(boolean queried) {
	}

	/**
	 * @return The result currently set in the form.
	 */
	public ScanResult getResult() {
		return result;
	}

	/**
	 * Replace the result.
	 * This does not change category.
	 * 
	 * @param result The current result object.
	 * @param category The current category.
	 */
	public void setResultWithCategory(ScanResult result, Category category) {
		onResultSelected(result);
	}
	
	public void onCategorySelected(Category category) {
		// refresh results form: clear current image
		onResultSelected((ScanResult) null);
	}

	/**
	 * @return <code>true</code> if the table lists any notes.
	 */
	public boolean isCancelled() {
		return noteModel.getRowCount() > 0;
	}

}
