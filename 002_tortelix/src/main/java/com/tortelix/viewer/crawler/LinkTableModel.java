package com.tortelix.viewer.crawler;

import com.tortelix.viewer.ObjectTableModel;

/**
 * Table model showing LinkRow objects in two columns, base URL then link, reading its rows from
 * getRows() of ObjectTableModel.
 */
public class LinkTableModel extends ObjectTableModel<LinkRow> {
	
	public LinkTableModel() {
	    columnNames = new String[] { "Base URL", "Link" };
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
	    // A row index past the end, or any column other than 0 or 1, gives null instead of an
	    // exception.
	    if (rowIndex < getRows().size()) {
	        LinkRow row = (LinkRow) getRows().get(rowIndex);
	        if (columnIndex == 0) {
                return row.getBaseUrl();
            } else if (columnIndex == 1) {
                return row.getLink();
            }
	    }
	    return null;
	}
}
