/*
 * Shows a read-only log of one scan session. A summary block of base directory, file count and
 * start, stop and elapsed times sits above a table of located files with their dates, owner and
 * group. The constructor lays out the form first, since that creates the table model, then fills
 * the rows and the summary and packs. The done button disposes the dialog.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;
import com.tortelix.scan.LocatedFileRecord;
import com.tortelix.scan.ScanSummary;
import com.tortelix.viewer.ObjectTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.apache.commons.resources.Messages;

public class SessionLogDialog extends JDialog {
	
	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer",true);
	
	private static final String modifyDateLabel = messages.getMessage("SessionLogDialog.label.text.modifyDate");
	private static final String accessDateLabel = messages.getMessage("SessionLogDialog.label.text.accessDate");
	private static final String ownerLabel = messages.getMessage("SessionLogDialog.label.text.owner");
	private static final String filenameLabel = messages.getMessage("SessionLogDialog.label.text.filename");
	private static final String createDateLabel = messages.getMessage("SessionLogDialog.label.text.createDate");
	private static final String groupLabel = messages.getMessage("SessionLogDialog.label.text.group");
	private static final String doneText = messages.getMessage("button.text.done");
	private static final String fileDetailsTitle = messages.getMessage("SessionLogDialog.label.text.fileDetails");
	private static final String elapsedLabel = messages.getMessage("SessionLogDialog.label.text.elapsedTime");
	private static final String stopLabel = messages.getMessage("SessionLogDialog.label.text.stopTime");
	private static final String startLabel = messages.getMessage("SessionLogDialog.label.text.startTime");
	private static final String filesLabel = messages.getMessage("SessionLogDialog.label.text.filesLocated");
	private static final String baseDirLabel = messages.getMessage("SessionLogDialog.label.text.baseDirectory");
	private static final String summaryTitle = messages.getMessage("SessionLogDialog.label.text.summary");
	private JButton doneButton;
	private JTextField elapsedField;
	private JTextField stopField;
	private JTextField startField;
	private JTextField filesField;
	private JTextField baseDirField;
	private JTable table;
	private ObjectTableModel<LocatedFileRecord> model;
	/**
	 * Medium time style, so start and stop show the time of day without the date.
	 */
	private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
	
	public SessionLogDialog(Component parent, ScanSummary summary, List<LocatedFileRecord> data) {
		layoutComponents();
		// A null data list or summary is skipped, leaving an empty table or blank fields; the file
		// count is the number of rows given, or 0 when data is null.
		if (data!=null) model.addRows(data);
		if (summary!=null) showSession(summary,(data!=null?data.size():0));
		pack();
		setLocationRelativeTo(parent);
	}
	
	private void showSession(ScanSummary summary, int files) {
		getBaseDirField().setText(summary.getBaseDirectory());
		// Start and stop are epoch milliseconds turned into Dates for formatting.
		getStartField().setText(timeFormat.format(new Date(summary.getStartTime())));
		getStopField().setText(timeFormat.format(new Date(summary.getStopTime())));
		getFilesField().setText(Integer.toString(files));
		long millis = summary.getElapsedTime();
		
		int ms = 0;
		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		
		// split the elapsed milliseconds into hh:mm:ss.mmm
		ms = (int)(millis%1000);
		// For 3723456 ms the remainder gives ms 456, then 3723 s gives seconds 3, then 62 min
		// gives minutes 2 and hours 1, so the text is 01:02:03.456.
		millis/=1000;
		seconds = (int)(millis%60);
		millis/=60;
		minutes = (int)millis%60;
		// Hours are also reduced modulo 60, so 61 hours shows as 01.
		hours = (int)(millis/60%60);
		StringBuilder builder = new StringBuilder();
		// Each part gets leading zeros: two digits for hours, minutes and seconds and three for
		// milliseconds, so 7 ms becomes 007 and 45 ms becomes 045.
		if (hours<10) builder.append("0");
		builder.append(hours);
		builder.append(":");
		if (minutes<10) builder.append("0");
		builder.append(minutes);
		builder.append(":");
		if (seconds<10) builder.append("0");
		builder.append(seconds);
		builder.append(".");
		if (ms<100) builder.append("0");
		if (ms<10) builder.append("0");
		builder.append(ms);
		
		getElapsedField().setText(builder.toString());
	}
	
	private void layoutComponents() {
		// Fourteen columns and thirteen rows, with gap columns and rows between the content ones;
		// labels go in columns 2, 6 and 10 with their fields in 4, 8 and 12, and column 13 takes
		// any extra width.
		FormLayout layout = new FormLayout("4dlu,right:pref,2dlu,right:pref,2dlu,right:pref,2dlu,left:pref,2dlu,right:pref,2dlu,left:pref,pref:grow,4dlu",
		"6dlu,pref,4dlu,pref,2dlu,pref,6dlu,pref,4dlu,pref,4dlu,pref,6dlu");
		PanelBuilder builder = new PanelBuilder(layout);
		CellConstraints cc = new CellConstraints();
		// A span of 12 starting at column 2 covers columns 2 through 13, the whole content width.
		builder.addSeparator(summaryTitle, cc.xyw(2,2,12));
		builder.add(new JLabel(baseDirLabel),cc.xy(2,4));
		// The base directory field spans columns 4 to 8, the width of the start and stop pairs
		// below it.
		builder.add(getBaseDirField(),cc.xyw(4,4,5));
		builder.add(new JLabel(filesLabel),cc.xy(10,4));
		builder.add(getFilesField(),cc.xy(12,4));
		builder.add(new JLabel(startLabel),cc.xy(2,6));
		builder.add(getStartField(),cc.xy(4,6));
		builder.add(new JLabel(stopLabel),cc.xy(6,6));
		builder.add(getStopField(),cc.xy(8,6));
		builder.add(new JLabel(elapsedLabel),cc.xy(10,6));
		builder.add(getElapsedField(),cc.xy(12,6));
		builder.addSeparator(fileDetailsTitle,cc.xyw(2,8,12));
		builder.add(new JScrollPane(createTable()), cc.xyw(2,10,12));
		builder.add(ButtonBarFactory.buildRightAlignedBar(getDoneButton()),cc.xyw(2,12,12));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(builder.getPanel(),BorderLayout.CENTER);
	}
	
	private JButton getDoneButton() {
		if(doneButton == null) {
			doneButton = new JButton(doneText);
			doneButton.addActionListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
		}
		return doneButton;
	}
	
	/**
	 * Dispose hides the dialog and releases its native resources.
	 */
	protected void close() {
		dispose();
	}
	
	private JTable createTable() {
		String[] headers = { filenameLabel, createDateLabel, accessDateLabel, modifyDateLabel, ownerLabel, groupLabel };
		model = new ObjectTableModel<LocatedFileRecord>() {
			// Short date and time format, kept per model, for the three timestamp columns, which
			// hold epoch milliseconds.
			private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
			
			{
				columnNames = headers;
			}

			@Override
			public Object getValueAt(int row, int column) {
				if (row>rows.size()) return null;
				LocatedFileRecord message = rows.get(row);
				// Columns 0 to 5 follow the header order: name, created, accessed, modified,
				// owner, group; any other column gives null.
				switch(column) {
				case 0:
					return message.getFilename();
				case 1:
					return dateFormat.format(new Date(message.getCreateTime()));
				case 2:
					return dateFormat.format(new Date(message.getAccessTime()));
				case 3:
					return dateFormat.format(new Date(message.getModifyTime()));
				case 4:
					return message.getOwner();
				case 5:
					return message.getGroup();
				}
				return null;
			} 
		};
        
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return table;
	}
	
	private JTextField getElapsedField() {
		if(elapsedField == null) {
			// Read-only and sized in character columns: 10 for the short fields and 30 for the
			// base directory.
			elapsedField = new JTextField(10);
			elapsedField.setEditable(false);
		}
		return elapsedField;
	}
	
	private JTextField getStopField() {
		if(stopField == null) {
			stopField = new JTextField(10);
			stopField.setEditable(false);
		}
		return stopField;
	}
	
	private JTextField getStartField() {
		if(startField == null) {
			startField = new JTextField(10);
			startField.setEditable(false);
		}
		return startField;
	}
	
	private JTextField getFilesField() {
		if(filesField == null) {
			filesField = new JTextField(10);
			filesField.setEditable(false);
		}
		return filesField;
	}
	
	private JTextField getBaseDirField() {
		if(baseDirField == null) {
			baseDirField = new JTextField(30);
			baseDirField.setEditable(false);
		}
		return baseDirField;
	}
}
