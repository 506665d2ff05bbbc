/*
 * Lists a scan result's keyhole containers in a single-selection table and offers a delete button.
 * A selection change posts ChangeKeyholeContainerEvent on the event bus, and deleting posts
 * DeleteKeyholeContainerEvent, but only for the current user's own submissions. onResultSelected
 * replaces the rows whenever a non-null result arrives. The table is created by the constructor's
 * layout step, and getSelectedKeyhole and selectRow depend on it being there.
 */
package com.tortelix.viewer.panels;

import com.tortelix.scan.ScanResult;
import com.tortelix.eventbus.EventBus;
import com.tortelix.viewer.ObjectTableModel;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.protocol.responses.Submitter;
import com.tortelix.viewer.dockingwindows.Cancellable;
import com.tortelix.viewer.dockingwindows.Controller;
import com.tortelix.viewer.events.ChangeKeyholeContainerEvent;
import com.tortelix.viewer.events.DeleteKeyholeContainerEvent;
import com.tortelix.viewer.status.CategoryListener;
import com.tortelix.viewer.status.SeedListener;
import com.tortelix.viewer.submitters.SubmitterDisplay;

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
 * Panel containing a list of keyholes and a button to delete the selected keyhole.
 */
public class KeyholesPanel extends JPanel implements Cancellable, SeedListener, CategoryListener
{

  private static Messages messages =
      ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

  private static final String dateLabel = messages.getMessage("ViewKeyholesPanel.label.text.date");
  private static final String userLabel = messages.getMessage("ViewKeyholesPanel.label.text.user");
  private static final String resolutionLabel =
      messages.getMessage("ViewKeyholesPanel.label.text.resolution");
  private static final String descriptionLabel =
      messages.getMessage("ViewKeyholesPanel.label.text.description");
  private static final String numKeyholesLabel =
      messages.getMessage("ViewKeyholesPanel.label.text.numKeyholes");
  private static final String deleteButtonText = messages.getMessage("button.text.delete");

  private ObjectTableModel<KeyholeContainer> keyholesModel;
  /**
   * Last selection posted on the bus. selectRow compares against it to avoid posting the same
   * selection twice.
   */
  private KeyholeContainer selectedKeyhole;

  protected JTable keyholesTable;
  private JButton deleteButton;
  private JScrollPane tableScrollPane;

  /**
   * Default constructor. Initializes the layout (but does not show the panel).
   */
  public KeyholesPanel() {
    initLayout();
  }

  private void initLayout() {

    final JScrollPane keyholesScrollPane = buildTablePanel();
    JButton aButton = getDeleteButton();

    setLayout(new BorderLayout());
    add(keyholesScrollPane, BorderLayout.CENTER);
    add(aButton, BorderLayout.SOUTH);

  }

  private JButton getDeleteButton()
  {
    if (deleteButton == null)
    {
      deleteButton = new JButton(deleteButtonText);
      deleteButton.addActionListener(new ActionListener()
      {

        @Override
        public void actionPerformed(ActionEvent actionevent)
        {
          deleteSelectedKeyhole();
        }
      });

    }
    return deleteButton;
  }

  /**
   * Posts a delete only when a row is selected and it belongs to the current user. The button is
   * disabled in every case. Rows are not removed here; removeKeyhole does that separately.
   */
  protected void deleteSelectedKeyhole()
  {
    KeyholeContainer keyholeToDelete = getSelectedKeyhole();

    if ((keyholeToDelete != null) && Controller.isOwnSubmission(keyholeToDelete.getSubmitter()))
    {
      EventBus.getInstance().post(new DeleteKeyholeContainerEvent(keyholeToDelete));
    }

    getDeleteButton().setEnabled(false);
  }

  /**
   * Maps the table's selected row straight to a model row; -1 means no selection and returns null.
   */
  protected KeyholeContainer getSelectedKeyhole()
  {
    KeyholeContainer keyholeToDelete = null;
    int selectedRow = keyholesTable.getSelectedRow();
    if (selectedRow != -1)
    {
      keyholeToDelete = keyholesModel.getRow(selectedRow);
    }
    return keyholeToDelete;
  }

  /**
   * Removes the keyhole from this image. This function will not delete the subimages for this keyhole
   * from the server.
   *
   * @param keyhole the keyhole to remove from this panel's list.
   */

  public void removeKeyhole(KeyholeContainer keyhole)
  {
    // Matches rows by keyhole id and removes only the first match. A keyhole with no matching row
    // leaves the model unchanged.
    for (KeyholeContainer currentRow : keyholesModel.getRows())
    {
      if (currentRow.getKeyholeId() == keyhole.getKeyholeId())
      {
        keyholesModel.removeItem(currentRow);
        break;
      }
    }
  }

  public void addKeyhole(KeyholeContainer container)
  {
    keyholesModel.addRow(container);
  }

  private JScrollPane buildTablePanel()
  {
    keyholesModel = new ObjectTableModel<KeyholeContainer>()
    {
      {
        // The header order here must match the column cases in getValueAt: description, count,
        // resolution, date, user.
        columnNames = new String[] {descriptionLabel, numKeyholesLabel, resolutionLabel, dateLabel,
          userLabel};
      }

      @Override
      public Object getValueAt(int rowIndex, int colIndex)
      {
        Object value = null;

        if (rowIndex > rows.size())
        {
          return value;
        }

        KeyholeContainer keyhole = rows.get(rowIndex);
        if (keyhole == null)
        {
          return value;
        }

        switch (colIndex)
        {
        case 0:
          value = keyhole.getDescription();
          break;
        case 1:
          value = keyhole.getKeyholeCount();
          break;
        case 2:
          value = keyhole.getResolution();
          break;
        case 3:
          value = keyhole.getCreateDate();
          break;
        case 4:
          // The user column shows the submitter's display name for the current user status, not
          // the submitter object.
          value = keyhole.getSubmitter();
          value = SubmitterDisplay.getDisplayName((Submitter) value, Controller.getUserStatus());
          break;
        }

        return value;
      }
    };

    keyholesTable = new JTable(keyholesModel);

    keyholesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(ListSelectionEvent event)
      {
        // Skips intermediate events while a selection is still changing, so only the final row
        // triggers selectRow.
        if (event.getValueIsAdjusting())
        { // mouse is being dragged, skip it
          return;
        }

        ListSelectionModel model = (ListSelectionModel) event.getSource();

        if (model.isSelectionEmpty())
        {
          selectRow(-1);
        }
        else
        {
          int index = model.getMinSelectionIndex();
          selectRow(index);
        }
      }
    });

    keyholesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    tableScrollPane = new JScrollPane(keyholesTable);

    return tableScrollPane;
  }

  /**
   * Passing -1 always posts a null selection and disables delete. Reselecting the same container
   * object returns early, with no event and no change to the button. Otherwise the new selection
   * is posted, and delete is enabled only for the user's own submission.
   */
  protected void selectRow(int tableRow)
  {
    KeyholeContainer selected = null;
    if (tableRow != -1)
    {
      selected = keyholesModel.getRow(tableRow);
      if (selected == selectedKeyhole)
      {
        return;
      }
    }

    selectedKeyhole = selected;
    EventBus.getInstance().post(new ChangeKeyholeContainerEvent(selected));

    getDeleteButton().setEnabled(
        selected != null ? Controller.isOwnSubmission(selected.getSubmitter()) : false);
  }

  @Override
  public void onResultSelected(ScanResult detail)
  {
    // A null result leaves the rows and control states as they were.
    if (detail != null)
    {
      // Controls are enabled once the signature record has been queried. This enables delete even
      // with no row selected; deleteSelectedKeyhole still checks the selection and ownership.
      setControlsEnabled(detail.getSignatureMatch().hasRecordBeenQueried());
      keyholesModel.setRows(detail.getKeyholes());
    }
  }

  private JScrollPane getTableScrollPane()
  {
    return tableScrollPane;
  }

  private void setControlsEnabled(boolean enabled)
  {
    getTableScrollPane().setEnabled(enabled);
    getDeleteButton().setEnabled(enabled);
  }

  /* (non-Javadoc)
   * @see com.tortelix.viewer.status.CategoryListener#setImageDetailsForCategory(com.tortelix.scan.ScanResult, com.tortelix.protocol.requests.Category)
   */
  public void setImageDetailsForCategory(ScanResult sr, Category category)
  {
    // The category is not used; the rows come from the result alone.
    onResultSelected(sr);
  }

  /* (non-Javadoc)
   * @see com.tortelix.viewer.status.CategoryListener#onCategorySelected(com.tortelix.protocol.requests.Category)
   */
  @Override
  public void onCategorySelected(Category category)
  {
    // Passes null, so choosing a category does not clear the table.
    onResultSelected((ScanResult) null);
  }

  /*  **********************************************************
   * Public Methods
   *
   * **********************************************************/

  @Override
  public boolean isCancelled()
  {
    // Reports true whenever the table holds at least one keyhole container.
    return (keyholesModel.getRowCount() > 0);
  }
}
