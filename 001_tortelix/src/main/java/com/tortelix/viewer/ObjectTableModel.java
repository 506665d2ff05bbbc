package com.tortelix.viewer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Generic model class for table. Handles data clearing, etc.
 * 
 */
public abstract class ObjectTableModel<T> extends AbstractTableModel {

	protected boolean eventsEnabled = true;
	protected String[] columnNames;
	protected List<T> rows;
	
	public ObjectTableModel() {
		rows = new ArrayList<T>();
	}
	
	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		// columnNames must be set by the subclass before the table queries it.
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public List<T> getRows() {
		return rows;
	}

	/**
	 * Should we send update events for add/deletion?
	 * 
	 * @param eventsEnabled
	 */
	public void setEventsEnabled(boolean eventsEnabled) {
		this.eventsEnabled = eventsEnabled;
		// Re-enabling events sends a full refresh so the view catches up on changes made while
		// they were off.
		if (this.eventsEnabled) {
			fireTableDataChanged();
		}
	}

	/**
	 * Add a list of rows. Events are disabled while adding to avoid excessive
	 * refreshes and updates
	 * 
	 * @param data
	 */
	public void addRows(List<T> data) {
		// eventsEnabled always ends true, even if it was false before the call. With 3 existing
		// rows and 2 added, one event covers rows 3 to 4. When nothing is added, no event fires.
		eventsEnabled = false;
		int i = rows.size();
		for (T row : data) {
			addRow(row);
		}
		eventsEnabled = true;
		if (rows.size() > i) {
			fireTableRowsInserted(i, rows.size() - 1);
		}
	}

	/**
	 * Add a single row to data
	 * 
	 * @param r
	 * @return index at which inserted
	 */
	public int addRow(T r) {
		this.rows.add(r);
		if (eventsEnabled) {
			fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		}
		return this.rows.size() - 1;
	}

	/**
	 * Replace a row
	 * 
	 * @param r
	 */
	public void setRow(int rowIndex, T r) {
		// Removing and re-adding at the same index keeps the row position. A full change event
		// fires whatever eventsEnabled is.
		this.rows.remove(rowIndex);
		this.rows.add(rowIndex, r);
		fireTableDataChanged();
	}

	/**
	 * @param rowIndex
	 * @return the row at that index, or null for a negative index
	 */
	public T getRow(int rowIndex) {
		// An index at or past the size still throws IndexOutOfBoundsException.
		return (rowIndex < 0) ? null : rows.get(rowIndex);
	}

	public void removeRow(int rowIndex) {
		this.rows.remove(rowIndex);
		if (eventsEnabled) {
			fireTableRowsDeleted(rowIndex, rowIndex);
		}
	}
	
	/**
	 * Set list, will force __full update event__.
	 * 
	 * @param rows
	 */
	public void setRows(List<T> rows) {
		// The list is kept by reference, so later changes to it through the caller are not
		// signalled.
		this.rows = rows;
		fireTableDataChanged();
	}

	/**
	 * Find row by matching the given row which must implement the Matchable
	 * interface.
	 * 
	 * @param r
	 * @return index row where a match was first found or -1
	 */
	@SuppressWarnings("unchecked")
	public int indexOfRow(T r) {
		int rowIndex = -1;

		// only if we can match, and the row objects can be cast to Matchable do
		// we consider them to "match".
		if (r instanceof Matchable) {
			Matchable t1 = ((Matchable) r);

			for (int i = 0; i < rows.size(); i++) {
				T t2 = rows.get(i);
				if (t2 instanceof Matchable) {
					if (t1.matches((Matchable) t2)) {
						rowIndex = i;
						break;
					}
				}
			}
		}
		return rowIndex;
	}

	/**
	 * Find row by matching KEY field
	 * 
	 * @param key
	 * @return item holding that key
	 */
	public T findRow(String key) {
		T result = null;
		for (T row : rows) {
			// key must be non-null.
			if ((row instanceof Matchable) && key.equals(((Matchable) row).getKey())) {
				result = row;
				break;
			}
		}
		return result;
	}

	/**
	 * Find existing row and replace it. This is for objects that know how to
	 * match.
	 * 
	 * @param r
	 * @return true if a matching row was replaced
	 */
	@SuppressWarnings("unchecked")
	public boolean updateRow(T r) {
		boolean result = false;

		if (r instanceof Matchable) {
			Matchable t1 = ((Matchable) r);

			for (int i = 0; i < rows.size(); i++) {
				T t2 = rows.get(i);
				if (t2 instanceof Matchable) {
					if (t1.matches((Matchable) t2)) {
						setRow(i, r);
						result = true;
						break;
					}
				}

			}
		}
		return result;
	}

	/**
	 * Update the matching row, otherwise add the row to the list.
	 * 
	 * @param r
	 */
	protected void addOrUpdateRow(T r) {
		if (!updateRow(r)) {
			addRow(r);
		}
	}

	/**
	 * Purging of all items in table. Will _only_ clear UI view table list.
	 */
	public void clearRows() {
		this.rows = new ArrayList<T>();
		fireTableDataChanged();
	}
	
	/**
	 * Remove item for table list. Will _only_ clear UI view.
	 */
	public void removeItem(T r) {
		// Removes the first equal row. The full change event fires only if a row was removed,
		// regardless of eventsEnabled.
		if (rows.remove(r)) fireTableDataChanged();
	}

}
