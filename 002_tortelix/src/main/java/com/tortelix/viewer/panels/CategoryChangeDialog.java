/*
 * Dialog that lets an operator move an image to another category. It shows a notice built from the
 * record's image name and current category, plus three radio buttons for the safe, sexual and
 * child categories. Both buttons hide the dialog through dismiss, which records whether cancel was
 * used. The caller then reads isCanceled and getSelectedCategory. The record must be set before
 * the layout is built, because building the notice text reads it.
 */
package com.tortelix.viewer.panels;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.SubmissionRecord;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.resources.Messages;

/**
 * Dialog to allow an operator to change the category of an image.
 */
public class CategoryChangeDialog extends JDialog {
	private static Messages resources = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	private static final String labelSafe = resources.getMessage("CategoryChangeDialog.label.text.safe");
	private static final String labelSexual = resources.getMessage("CategoryChangeDialog.label.text.sexual");
	private static final String labelChildPorn = resources.getMessage("CategoryChangeDialog.label.text.childPorn");
	private static final String buttonChangeCategory = resources.getMessage("CategoryChangeDialog.button.text.changeCategory");
	private static final String buttonCancel = resources.getMessage("button.text.cancel");
	private static final String separatorCategory = resources.getMessage("CategoryChangeDialog.separator.text.category");
	private static final String separatorNotice = resources.getMessage("CategoryChangeDialog.separator.text.notice");
	private static final String dialogTitle = resources.getMessage("CategoryChangeDialog.8");
	
	private SubmissionRecord record;
	private JButton cancelButton;
	private JButton changeButton;
	private JRadioButton childPornRadio;
	private ButtonGroup radioGroup;
	private JRadioButton explicitRadio;
	private JRadioButton safeRadio;
	private JTextArea noticeArea;
	private boolean canceled;
	
	/**
	 * Create a new dialog for the SubmissionRecord.
	 * 
	 * @param record The SubmissionRecord of the image to be changed.
	 */
	public CategoryChangeDialog(SubmissionRecord record) {
		// The record is set first because buildLayout reaches buildNoticeText through
		// getNoticeArea, and that method reads the record's image name and category.
		setRecord(record);
		buildLayout();
		// With a null argument the dialog is centred on the screen. The call comes after pack in
		// buildLayout, so the final size is already known.
		this.setLocationRelativeTo(null);
	}
	
	@SuppressWarnings("unchecked")
	private void buildLayout() {
		this.setTitle(dialogTitle);
		// Nine columns: the outer 4dlu margins, 2dlu gaps, and three pref columns at positions 3,
		// 5 and 7, where the third one grows. The odd rows 1 to 11 are spacing, and the content
		// sits in rows 2, 4, 6, 8 and 10.
		FormLayout layout = new FormLayout("4dlu, 2dlu, pref, 4dlu, pref, 4dlu, pref:grow, 2dlu, 4dlu",
				"4dlu, pref, 2dlu, pref, 4dlu, pref, 2dlu, pref, 4dlu, pref, 4dlu");
		PanelBuilder builder = new PanelBuilder(layout, (JPanel) getContentPane());
		CellConstraints constraints = new CellConstraints();
		// rcw takes row, column and column span. Span 7 from column 2 covers columns 2 to 8, and
		// the notice's span 5 from column 3 covers columns 3 to 7.
		builder.addSeparator(separatorNotice, constraints.rcw(2, 2, 7));
		builder.add(buildNoticePanel(), constraints.rcw(4, 3, 5));
		builder.addSeparator(separatorCategory, constraints.rcw(6, 2, 7));
		builder.add(getSafeRadio(), constraints.rc(8, 3));
		builder.add(getExplicitRadio(), constraints.rc(8, 5));
		builder.add(getChildPornRadio(), constraints.rc(8, 7));
		builder.add(ButtonBarFactory.buildRightAlignedBar(getChangeButton(), getCancelButton()), constraints.rcw(10, 2, 7));
		// pack sizes the dialog to the preferred sizes of the form cells.
		this.pack();
	}
	
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(buttonCancel);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					dismiss(true);
				}
			});
		}
		return cancelButton;
	}
	
	/**
	 * The flag holds true when the dialog was cancelled and false when the change button was used,
	 * as isCanceled documents.
	 */
	protected void dismiss(boolean cancelled) {
		setCanceled(cancelled);
		// The dialog is hidden, not disposed, so the radio states and the canceled flag can still
		// be read afterwards.
		this.setVisible(false);
	}

	private JButton getChangeButton() {
		if (changeButton == null) {
			changeButton = new JButton(buttonChangeCategory);
			changeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					dismiss(false);
				}
			});
		}
		return changeButton;
	}

	private JRadioButton getChildPornRadio() {
		if (childPornRadio == null) {
			childPornRadio = new JRadioButton(labelChildPorn);
			addToGroup(childPornRadio);
		}
		return childPornRadio;
	}
	
	private void addToGroup(JRadioButton button) {
		// The group is created with the first radio button, so all three buttons share it and at
		// most one can be selected. None is selected at the start.
		if (radioGroup == null) {
			radioGroup = new ButtonGroup();
		}
		radioGroup.add(button);
	}

	private JRadioButton getExplicitRadio() {
		if (explicitRadio == null) {
			explicitRadio = new JRadioButton(labelSexual);
			addToGroup(explicitRadio);
		}
		return explicitRadio;
	}

	private JRadioButton getSafeRadio() {
		if (safeRadio == null) {
			safeRadio = new JRadioButton(labelSafe);
			addToGroup(safeRadio);
		}
		return safeRadio;
	}

	private JPanel buildNoticePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		//need text area in a scroll pane
		panel.add(new JScrollPane(getNoticeArea(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), "Center");
		return panel;
	}

	private JTextArea getNoticeArea() {
		if (noticeArea == null) {
			// The area prefers 5 rows by 30 columns. Word wrapping goes with the NEVER horizontal
			// scrollbar, so long lines wrap and only vertical scrolling is needed.
			noticeArea = new JTextArea(5, 30);
			noticeArea.setLineWrap(true);
			noticeArea.setWrapStyleWord(true);
			noticeArea.setText(buildNoticeText());
		}
		return noticeArea;
	}

	private String buildNoticeText() {
		//the message takes the image name and the category name as parameters
		return resources.getMessage("CategoryChangeDialog.label.text.notice",
				getRecord().getImageName(), getRecord().getCategory().getCategoryName());
	}

	public SubmissionRecord getRecord() {
		return record;
	}

	public void setRecord(SubmissionRecord record) {
		this.record = record;
	}
	
	private void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	
	/**
	 * @return <code>true</code> if the dialog was closed with the cancel button,
	 * <code>false</code> if it was closed with the change button.
	 */
	public boolean isCanceled() {
		return this.canceled;
	}

	/**
	 * @return The {@link Category} that was selected by the operator.
	 */
	public Category getSelectedCategory() {
		// The record's current category is the default. For example, if the change button is
		// pressed with no radio button chosen, the original category comes back unchanged.
		Category result = getRecord().getCategory();
		if (getSafeRadio().isSelected()) {
			result = Category.SAFE;
		} else if (getExplicitRadio().isSelected()) {
			result = Category.EXPLICIT;
		} else if (getChildPornRadio().isSelected()) {
			result = Category.CHILD;
		}
		return result;
	}

}
