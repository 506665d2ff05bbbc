/*
 * Lists the keyhole containers of the current submission in a single-selection table, with a
 * delete button below. Selecting a row stores the chosen container, announces it on the event bus
 * and enables deletion only for its owner or an admin. Deletion itself is only requested, by
 * posting an event. Rows change through setSubmission, addKeyhole, removeKeyhole and clear.
 * setSubmission replaces all rows and enables the controls according to whether the submission's
 * record has been queried.
 */
package com.tortelix.viewer.localimage;

import com.tortelix.submission.ImageSubmission;
import com.tortelix.common.ResourceLoader;
import com.tortelix.eventbus.EventBus;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.viewer.dockingwindows.Closable;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.events.ChangeKeyholeContainerEvent;
import com.tortelix.viewer.events.DeleteKeyholeContainerEvent;
import com.tortelix.viewer.listeners.Clearable;
import com.tortelix.viewer.listeners.SubmissionListener;
import com.tortelix.viewer.submitters.SubmitterLabels;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.resources.Messages;

/**
 * Shows a list of keyholes applied to any submission, and user convenience fields to delete them.
 *
 */
public class KeyholePanel extends JPanel implements Closable, SubmissionListener, Clearable {

	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer", true);

	private static final String dateLabel = messages.getMessage("ViewKeyholesPanel.label.text.date");
	private static final String userLabel = messages.getMessage("ViewKeyholesPanel.label.text.user");
	private static final String resolutionLabel = messages.getMessage("ViewKeyholesPanel.label.text.resolution");
	private static final String descriptionLabel = messages.getMessage("ViewKeyholesPanel.label.text.description");
	private static final String keyholeCountLabel = messages.getMessage("ViewKeyholesPanel.label.text.numKeyholes");
	private static final String deleteButtonText = messages.getMessage("button.text.delete");

	private ObjectTableModel<KeyholeContainer> tableModel;
	private KeyholeContainer selectedContainer;
	protected JTable table;
	private JButton deleteButton;

	private JScrollPane tableScroll;

	public KeyholePanel() {

		initLayout();
	}

	private void initLayout() {

		setLayout(new BorderLayout());

		add(createTable(), BorderLayout.CENTER);
		add(getDeleteButton(), BorderLayout.SOUTH);
	}

	private JButton getDeleteButton() {
		if(deleteButton == null) {
			deleteButton = new JButton(deleteButtonText);
			deleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteSelected();
				}
			});
		}
		return deleteButton;
	}

	protected void deleteSelected() {

		KeyholeContainer container = getSelectedContainer();

		// Nothing is posted for an empty selection or for a user who is neither owner nor admin.
		// The button is disabled in every case, and the actual removal is left to whoever handles
		// the delete event.
		if(container != null) {
			if(Controller.isOwnerOrAdmin(container.getSubmitter())) {

				EventBus.getInstance().post(new DeleteKeyholeContainerEvent(container));

			}
		}

		getDeleteButton().setEnabled(false);
	}

	protected KeyholeContainer getSelectedContainer() {
		KeyholeContainer container = null;

		int index = table.getSelectedRow();

		if(index != -1) {
			container = tableModel.getRow(index);
		}

		return container;
	}

	public void removeKeyhole(KeyholeContainer _container) {

		for(KeyholeContainer container : tableModel.getRows()) {
			// Matches by keyhole id rather than by object, so a different instance for the same
			// keyhole still removes its row; the break stops at the first match.
			if(container.getKeyholeId() == _container.getKeyholeId()) {
				tableModel.removeItem(container);
				break;
			}
		}
	}

	/**
	 * @param container The keyhole container to add.
	 */
	public void addKeyhole(KeyholeContainer container) {
		tableModel.addRow(container);
	}

	private JScrollPane createTable() {

		tableModel = new ObjectTableModel<KeyholeContainer>() {

			{
				// Column order must match the case numbers in getValueAt: 0 description, 1 keyhole
				// count, 2 resolution, 3 date, 4 user.
				columnNames = new String[] { descriptionLabel, keyholeCountLabel, resolutionLabel, dateLabel, userLabel };
			}


			public Object getValueAt(int row, int column) {

				if(row > super.rows.size()) return null;

				KeyholeContainer container = super.rows.get(row);

				if(container == null) return null;

				switch(column) {
					case 0: return container.getDescription();
					case 1: return container.getKeyholeCount();
					case 2: return container.getResolution();
					case 3: return container.getCreateDate();
					// The submitter is shown through SubmitterLabels using the current user's
					// status, not as a raw value.
					case 4: return SubmitterLabels.describeSubmitter(container.getSubmitter(), Controller.getUserStatus());
				}

				return null;
			}

		};

		table = new JTable(tableModel);

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while the selection is still changing, so each
				// finished selection is handled once.
				if(e.getValueIsAdjusting()) return;

				ListSelectionModel lsm = (ListSelectionModel)e.getSource();
				if(lsm.isSelectionEmpty()) {
					// if nothing is selected, clear out the currently selected keyhole container
					selectRow(-1);
				} else {
					// With SINGLE_SELECTION the minimum index is the single selected row.
					int row = lsm.getMinSelectionIndex();
					selectRow(row);
				}
			}
		});

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tableScroll = new JScrollPane(table);

		return tableScroll;
	}

	protected void selectRow(int row) {
		KeyholeContainer c = null;
		if(row != -1) {
			c = tableModel.getRow(row);

			// Reselecting the container already chosen returns early, so no duplicate change event
			// is posted and the button state is kept.
			if(c == selectedContainer) return;
		}

		selectedContainer = c;

		// A null container is posted as well, telling listeners the selection was cleared.
		EventBus.getInstance().post(new ChangeKeyholeContainerEvent(c));

		getDeleteButton().setEnabled(c != null ? Controller.isOwnerOrAdmin( c.getSubmitter() ) : false);
	}

	/**
	 * @see com.tortelix.viewer.listeners.SubmissionListener#setSubmission(ImageSubmission)
	 */
	public void setSubmission(ImageSubmission c) {

		if(c != null) {

			// For example, a submission whose signature record has not been queried still loads
			// its keyholes, but the table and the delete button are disabled.
			setControlsEnabled( c.getSignatureMatch().hasRecordBeenQueried() );

			tableModel.setRows( c.getKeyholes() );
		}
	}

	/**
	 * @return Returns the tableScroll.
	 */
	private JScrollPane getTableScroll() {
		return tableScroll;
	}

	private void setControlsEnabled(boolean enabled) {
		getTableScroll().setEnabled(enabled);
		getDeleteButton().setEnabled(enabled);
	}

	public void setSubmissionCategory(ImageSubmission c, Category category) {
		// The category is ignored; the panel just reloads the submission's keyholes.
		setSubmission(c);
	}

	/**
	 * @see com.tortelix.viewer.listeners.Clearable#clear()
	 */
	public void clear() {
		setSubmission( (ImageSubmission)null );
		// Rows are cleared and controls disabled here directly, because setSubmission with null
		// changes nothing.
		tableModel.clearRows();
		setControlsEnabled(false);
	}

	/**
	 * @see com.tortelix.viewer.dockingwindows.Closable#canClose()
	 */
	public boolean canClose() {
		return tableModel.getRowCount() > 0;
	}
}
