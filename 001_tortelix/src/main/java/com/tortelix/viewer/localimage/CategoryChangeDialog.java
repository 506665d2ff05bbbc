/*
 * Dialog that shows a notice naming an image and its current category, offers three mutually
 * exclusive category radio buttons, and closes through a change or a cancel button. Callers show
 * it, then read isCanceled and getSelectedCategory after it hides. Closing only hides the dialog,
 * so its state stays readable. The record must be set before layout because the notice text reads
 * the record's image name and category.
 */
package com.tortelix.viewer.localimage;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;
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
 * Dialog to allow the user to change an image category.
 *
 */
public class CategoryChangeDialog extends JDialog {

	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer", true);

	private static final String safeLabel = messages.getMessage("CategoryChangeDialog.label.text.safe");
	private static final String sexualLabel = messages.getMessage("CategoryChangeDialog.label.text.sexual");
	private static final String childPornLabel = messages.getMessage("CategoryChangeDialog.label.text.childPorn");

	private static final String changeButtonText = messages.getMessage("CategoryChangeDialog.button.text.changeCategory");
	private static final String cancelButtonText = messages.getMessage("button.text.cancel");

	private static final String categorySeparatorText = messages.getMessage("CategoryChangeDialog.separator.text.category");
	private static final String noticeSeparatorText = messages.getMessage("CategoryChangeDialog.separator.text.notice");

	private static final String titleText = messages.getMessage("CategoryChangeDialog.8");

	private SubmissionRecord record;

	private JButton cancelButton;
	private JButton changeButton;

	private JRadioButton childPornRadio;
	private ButtonGroup radioGroup;
	private JRadioButton sexualRadio;
	private JRadioButton safeRadio;

	private JTextArea noticeArea;

	private boolean canceled;

	public CategoryChangeDialog(SubmissionRecord record) {

		// Must precede initLayout, which builds the notice text from the record.
		setRecord(record);

		initLayout();

		// A null reference centers the dialog on the screen.
		setLocationRelativeTo(null);
	}

	private void initLayout() {

		setTitle(titleText);
		
		// Nine columns and eleven rows. Odd rows are gaps, so content sits in rows 2, 4, 6, 8 and
		// 10; the radios use columns 3, 5 and 7, and only column 7 grows.
		FormLayout layout = new FormLayout(
				"4dlu, 2dlu, pref, 4dlu, pref, 4dlu, pref:grow, 2dlu, 4dlu",
                "4dlu, pref, 2dlu, pref, 4dlu, pref, 2dlu, pref, 4dlu, pref, 4dlu"
        );

		// The builder lays components directly into this dialog's content pane, cast to JPanel.
		PanelBuilder builder = new PanelBuilder(layout, (JPanel) this.getContentPane() );

		CellConstraints cc = new CellConstraints();

		// rcw(2, 2, 7) spans columns 2 to 8, so the separators and button bar stretch to the outer
		// margins. The notice at column 3 with width 5 covers columns 3 to 7, the same span as the
		// radios.
		builder.addSeparator(noticeSeparatorText, cc.rcw(2,2, 7));
		builder.add(createNoticePanel(), cc.rcw(4, 3, 5) );
		builder.addSeparator(categorySeparatorText, cc.rcw(6,2, 7));
		builder.add(getSafeRadio(), cc.rc(8,3) );
		builder.add(getSexualRadio(), cc.rc(8,5) );
		builder.add(getChildPornRadio(), cc.rc(8,7) );
		builder.add(ButtonBarFactory.buildRightAlignedBar(getChangeButton(), getCancelButton() ), cc.rcw(10,2,7));
		
		pack();
	}

	private JButton getCancelButton() {
		if(cancelButton == null) {
			cancelButton = new JButton(cancelButtonText);

			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hides with the canceled flag set; the change button below does the same with
					// the flag cleared.
					closeDialog(true);
				}
			});
		}
		return cancelButton;
	}

	protected void closeDialog(boolean canceled) {
		setCanceled(canceled);
		setVisible(false);
	}

	private JButton getChangeButton() {
		if(changeButton == null) {
			changeButton = new JButton(changeButtonText);

			changeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeDialog(false);
				}
			});
		}
		return changeButton;
	}

	/**
	 * @return Returns the childPornRadio.
	 */
	private JRadioButton getChildPornRadio() {
		if(childPornRadio == null) {
			childPornRadio = new JRadioButton(childPornLabel);
			addToGroup(childPornRadio);
		}
		return childPornRadio;
	}

	private void addToGroup(JRadioButton button) {
		// Whichever radio getter runs first creates the shared group, so all three radios join one
		// group and at most one can be selected.
		if(radioGroup == null) {
			radioGroup = new ButtonGroup();
		}
		radioGroup.add(button);
	}

	/**
	 * @return Returns the sexualRadio.
	 */
	private JRadioButton getSexualRadio() {
		if(sexualRadio == null) {
			sexualRadio = new JRadioButton(sexualLabel);
			addToGroup(sexualRadio);
		}
		return sexualRadio;
	}

	/**
	 * @return Returns the safeRadio.
	 */
	private JRadioButton getSafeRadio() {
		if(safeRadio == null) {
			safeRadio = new JRadioButton(safeLabel);
			addToGroup(safeRadio);
		}
		return safeRadio;
	}

	private JPanel createNoticePanel() {

		JPanel panel = new JPanel(new BorderLayout());

		JScrollPane scroll = new JScrollPane( getNoticeArea(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );

		panel.add(scroll, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * @return Returns the noticeArea.
	 */
	private JTextArea getNoticeArea() {
		if(noticeArea == null) {
			// Five rows by thirty columns set the preferred size, and with word wrapping and no
			// horizontal scrollbar, long notices wrap instead of scrolling sideways.
			noticeArea = new JTextArea(5, 30);
			noticeArea.setLineWrap(true);
			noticeArea.setWrapStyleWord(true);
			noticeArea.setText( createNoticeText() );
		}
		return noticeArea;
	}

	private String createNoticeText() {

		// The message template receives the image name and the current category name as its two
		// arguments.
		return messages.getMessage("CategoryChangeDialog.label.text.notice",
				getRecord().getImageName(),
				getRecord().getCategory().getCategoryName());
	}

	/**
	 * @return Returns the record.
	 */
	public SubmissionRecord getRecord() {
		return record;
	}

	/**
	 * @param record The record to set.
	 */
	public void setRecord(SubmissionRecord record) {
		this.record = record;
	}

	/**
	 * @param canceled The canceled flag to set.
	 */
	private void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public Category getSelectedCategory() {

		// Starts from the record's current category. When no radio is selected, as when the dialog
		// opens, that category comes back unchanged.
		Category category = getRecord().getCategory();

		if(getSafeRadio().isSelected()) {
			// For example, with the sexual radio selected the result is Category.EXPLICIT,
			// whatever the record held.
			category = Category.SAFE;
		} else if(getSexualRadio().isSelected()) {
			category = Category.EXPLICIT;
		} else if(getChildPornRadio().isSelected()) {
			category = Category.CHILD;
		}

		return category;
	}
}
