/*
 * Table cell editor for whole numbers kept between a minimum and a maximum given at construction.
 * A NumberFormatter on the JFormattedTextField enforces the range, so out-of-range or non-numeric
 * text makes the edit invalid. Enter is rebound to check this, warn the user and then post the
 * field's action, which DefaultCellEditor turns into a call to stopCellEditing. stopCellEditing
 * refuses to finish while the edit is invalid, and getCellEditorValue hands the table an Integer.
 */
package com.tortelix.viewer.crawler;

import com.tortelix.common.ResourcesSingleton;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.apache.commons.resources.Messages;

public class IntegerCellEditor extends DefaultCellEditor {
// This editor currently doesn't support negative values

	private JFormattedTextField textField;
	private NumberFormat format;
	private Integer minValue;
	private Integer maxValue;
	private static Messages messages = ResourcesSingleton.getResources(
        "com.tortelix.viewer.resources.clientViewer",
		true);

	public IntegerCellEditor(int minColumnValue, int maxColumnValue) {
		super(new JFormattedTextField());
		textField = (JFormattedTextField) getComponent();
		
		minValue = new Integer (minColumnValue);
		maxValue = new Integer (maxColumnValue);

		format = NumberFormat.getIntegerInstance();
		final NumberFormatter formatter = new NumberFormatter(format);
		formatter.setFormat(format);
		formatter.setMinimum(minValue);
		formatter.setMaximum(maxValue);

		textField.setFormatterFactory(new DefaultFormatterFactory(formatter));
		textField.setValue(minValue);
		textField.setHorizontalAlignment(SwingConstants.TRAILING);
		// PERSIST keeps the typed text when focus is lost, valid or not, and leaves
		// stopCellEditing to decide whether editing may end.
		textField.setFocusLostBehavior(JFormattedTextField.PERSIST);
		textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			"check");
		textField.getActionMap().put("check", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// After the warning the action is still posted; stopCellEditing then returns false
				// for the invalid text, so the editor stays open with the text selected for
				// retyping.
				if (!textField.isEditValid()) {
					showInvalidValueError();
					textField.postActionEvent();
				} else {
					try {
						textField.commitEdit();
						textField.postActionEvent();
					} catch (java.text.ParseException exc) {
					}
				}
			}
		});
	}

	public Component getTableCellEditorComponent(
			JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {
		JFormattedTextField ftf =
			(JFormattedTextField) super.getTableCellEditorComponent(
					table,
					value,
					isSelected,
					row,
					column);
		// Setting the value through the formatter shows the cell's number in the field's format
		// instead of the plain text the superclass put there.
		ftf.setValue(value);
		return ftf;
	}

	public Object getCellEditorValue() {
		JFormattedTextField ftf = (JFormattedTextField) getComponent();
		Object o = ftf.getValue();
		// An Integer is returned as is and any other Number is narrowed, so a Long 42 becomes
		// Integer 42; anything else is parsed from its text, giving null if parsing fails.
		if (o instanceof Integer) {
			return o;
		} else if (o instanceof Number) {
			return new Integer(((Number) o).intValue());
		} else {
			try {
				return format.parseObject(o.toString());
			} catch (ParseException exc) {
				return null;
			}
		}
	}

	public boolean stopCellEditing() {
		JFormattedTextField ftf = (JFormattedTextField) getComponent();
		if (ftf.isEditValid()) {
			try {
				// Committing copies the typed number into the field's value, so the table, which
				// reads getCellEditorValue once editing stops, gets the new number rather than the
				// old one.
				ftf.commitEdit();
			} catch (java.text.ParseException exc) {
			}

		} else {
			return false;
		}
		return super.stopCellEditing();
	}

	/**
	 * Beeps, selects all the text and shows the allowed range from minValue and maxValue in a
	 * message over the enclosing window.
	 */
	private void showInvalidValueError() {
		Toolkit.getDefaultToolkit().beep();
		textField.selectAll();
		JOptionPane.showMessageDialog(
					SwingUtilities.getWindowAncestor(textField),
					messages.getMessage("CrawlerPanel.error.invalidIntValue", minValue, maxValue));
	}
}
