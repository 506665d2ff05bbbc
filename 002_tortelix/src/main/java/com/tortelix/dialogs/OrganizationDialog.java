/*
 * Builds a dialog of text fields for a licensing institution and a license administrator, laid out
 * with a JGoodies FormLayout, with a Save/Cancel bar at the bottom. The constructor builds the
 * layout, packs the dialog and then positions it relative to the parent. Each field and button is
 * created lazily by its getter the first time buildLayout asks for it. Both buttons dispose the
 * dialog, and Save starts disabled.
 */
package com.tortelix.dialogs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class OrganizationDialog extends JDialog {
	private JButton cancelButton;
	private JButton saveButton;
	private JTextField adminEmailField;
	private JTextField adminPhoneField;
	private JTextField adminZipField;
	private JTextField adminStateField;
	private JTextField adminCityField;
	private JTextField adminAddress2Field;
	private JTextField adminAddressField;
	private JTextField adminNameField;
	private JTextField instituteZipField;
	private JTextField instituteStateField;
	private JTextField instituteCityField;
	private JTextField instituteAddress2Field;
	private JTextField instituteAddressField;
	private JTextField instituteNameField;

	/**
	 * Uses the no-argument JDialog constructor, so the dialog has no owner and is modeless; the
	 * parent is used only for positioning.
	 */
	public OrganizationDialog(Component parent) {
		buildLayout();
		setTitle("Show/Edit Organization");
		// pack must follow buildLayout so the size fits the laid-out panel, and positioning after
		// pack uses that final size.
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Lays out the institution and administrator fields and the button bar.
	 */
	protected void buildLayout() {
		// Seven columns: 4dlu gaps in columns 1, 2, 4, 6 and 7, right-aligned labels in column 3,
		// and left-aligned fields at preferred size in column 5. Separators start at column 2 with
		// width 5, spanning columns 2 to 6.
		FormLayout formLayout = new FormLayout(
				"4dlu, 4dlu, right:p, 4dlu, left:p, 4dlu, 4dlu");
		PanelBuilder builder = new PanelBuilder(formLayout);
		CellConstraints cc = new CellConstraints();
		// The builder starts with no rows, so each step appends a row, places its components at
		// getRow() and then calls nextRow. This first 6dlu row is a top margin.
		builder.appendRow("6dlu");
		builder.nextRow();
		
		builder.appendRow("p");
		builder.addSeparator("Licensing Institution",
				cc.rcw(builder.getRow(), 2, 5));
		builder.nextRow();

		builder.appendRow("p");
		builder.addLabel("Name:", cc.rc(builder.getRow(), 3));
		builder.add(getInstituteNameField(), cc.rc(builder.getRow(),5));
		builder.nextRow();

		builder.appendRow("p");
		builder.addLabel("Address:", cc.rc(builder.getRow(), 3));
		builder.add(getInstituteAddressField(), cc.rc(builder.getRow(),5));
		builder.nextRow();
		
		builder.appendRow("p");
		// This second address line has no label, so it reads as a continuation of the Address row
		// above it.
		builder.add(getInstituteAddress2Field(), cc.rc(builder.getRow(),5));
		builder.nextRow();

		builder.appendRow("p");
		builder.addLabel("City:", cc.rc(builder.getRow(), 3));
		builder.add(getInstituteCityField(), cc.rc(builder.getRow(),5));
		builder.nextRow();

		builder.appendRow("p");
		builder.addLabel("State:", cc.rc(builder.getRow(), 3));
		builder.add(getInstituteStateField(), cc.rc(builder.getRow(),5));
		builder.nextRow();

		builder.appendRow("p");
		builder.addLabel("Zipcode:", cc.rc(builder.getRow(), 3));
		builder.add(getInstituteZipField(), cc.rc(builder.getRow(),5));
		builder.nextRow();
		
		// The paragraph gap row separates the institution block from the administrator block.
		builder.appendParagraphGapRow();
		builder.nextRow();
		
		
		builder.appendRow("p");
		builder.addSeparator("License Administrator",
				cc.rcw(builder.getRow(), 2, 5));
		builder.nextRow();
		
		
		builder.appendRow("p");
		builder.addLabel("Name:", cc.rc(builder.getRow(), 3));
		builder.add(getAdminNameField(), cc.rc(builder.getRow(),5));
		builder.nextRow();
		
		builder.appendRow("p");
		builder.addLabel("Address:", cc.rc(builder.getRow(), 3));
		builder.add(getAdminAddressField(), cc.rc(builder.getRow(),5));
		builder.nextRow();
		
		builder.appendRow("p");
		builder.add(getAdminAddress2Field(), cc.rc(builder.getRow(),5));
		builder.nextRow();
		
		builder.appendRow("p");
		builder.addLabel("City:", cc.rc(builder.getRow(), 3));
		builder.add(getAdminCityField(), cc.rc(builder.getRow(),5));
		builder.nextRow();
		
		builder.appendRow("p");
		builder.addLabel("State:", cc.rc(builder.getRow(), 3));
		builder.add(getAdminStateField(), cc.rc(builder.getRow(),5));
		builder.nextRow();
		
		builder.appendRow("p");
		builder.addLabel("Zipcode:", cc.rc(builder.getRow(), 3));
		builder.add(getAdminZipField(), cc.rc(builder.getRow(),5));
		builder.nextRow();
		
		builder.appendRow("p");
		builder.addLabel("Phone:", cc.rc(builder.getRow(), 3));
		builder.add(getAdminPhoneField(), cc.rc(builder.getRow(),5));
		builder.nextRow();
		
		builder.appendRow("p");
		builder.addLabel("Email:", cc.rc(builder.getRow(), 3));
		builder.add(getAdminEmailField(), cc.rc(builder.getRow(),5));
		// The 10dlu row is appended before nextRow, so the move lands on that row rather than on a
		// new one. With the email at row N, the button bar below goes at row N+1 with height 2,
		// covering the 10dlu row and the 20dlu row N+2. That makes a 30dlu band across columns 2
		// to 5 (start 2, width 4).
		builder.appendRow("10dlu");
		builder.nextRow();
		
		builder.appendRow("20dlu");
		builder.add(ButtonBarFactory.buildOKCancelBar(getSaveButton(),
				getCancelButton()), cc.rchw(builder.getRow(), 2, 2, 4));

		// This trailing row stays empty, so its preferred height adds nothing below the button
		// bar.
		builder.appendRow("p");
		this.setLayout(new BorderLayout());
		add(builder.getPanel(), BorderLayout.CENTER);
	}

	/**
	 * Returns the cancel button, creating it on first use.
	 * 
	 * @return the cancel button
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("Cancel");
			// Cancel only disposes the dialog.
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					closeDialog();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * Returns the (disabled) save button, creating it on first use.
	 * 
	 * @return the save button
	 */
	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton("Save");
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					closeDialog();
				}
			});
			// Save is created disabled; when enabled, a click disposes the dialog just as Cancel
			// does.
			saveButton.setEnabled(false);
		}
		return saveButton;
	}

	/**
	 * Closes this dialog.
	 */
	private void closeDialog() {
		// dispose hides the window and releases its native resources; both buttons end here.
		this.dispose();
	}

	/**
	 * @return the adminEmailField
	 */
	private JTextField getAdminEmailField() {
		// Each field getter creates a 20-column field on its first call and returns that same
		// instance afterwards. buildLayout calls each getter once, so each field is added to the
		// panel a single time. The 20 columns set the preferred width that pack and the left:p
		// column use.
		if (adminEmailField == null) {
			adminEmailField = new JTextField(20);
		}
		return adminEmailField;
	}
	
	/**
	 * @return the adminPhoneField
	 */
	private JTextField getAdminPhoneField() {
		if (adminPhoneField == null) {
			adminPhoneField = new JTextField(20);
		}
		return adminPhoneField;
	}
	
	/**
	 * @return the adminZipField
	 */
	private JTextField getAdminZipField() {
		if (adminZipField == null) {
			adminZipField = new JTextField(20);
		}
		return adminZipField;
	}
	
	/**
	 * @return the adminStateField
	 */
	private JTextField getAdminStateField() {
		if (adminStateField == null) {
			adminStateField = new JTextField(20);
		}
		return adminStateField;
	}
	
	/**
	 * @return the adminCityField
	 */
	private JTextField getAdminCityField() {
		if (adminCityField == null) {
			adminCityField = new JTextField(20);
		}
		return adminCityField;
	}
	
	/**
	 * @return the adminAddress2Field
	 */
	private JTextField getAdminAddress2Field() {
		if (adminAddress2Field == null) {
			adminAddress2Field = new JTextField(20);
		}
		return adminAddress2Field;
	}
	
	/**
	 * @return the adminAddressField
	 */
	private JTextField getAdminAddressField() {
		if (adminAddressField == null) {
			adminAddressField = new JTextField(20);
		}
		return adminAddressField;
	}
	
	/**
	 * @return the adminNameField
	 */
	private JTextField getAdminNameField() {
		if (adminNameField == null) {
			adminNameField = new JTextField(20);
		}
		return adminNameField;
	}
	
	/**
	 * @return the instituteZipField
	 */
	private JTextField getInstituteZipField() {
		if (instituteZipField == null) {
			instituteZipField = new JTextField(20);
		}
		return instituteZipField;
	}
	
	/**
	 * @return the instituteStateField
	 */
	private JTextField getInstituteStateField() {
		if (instituteStateField == null) {
			instituteStateField = new JTextField(20);
		}
		return instituteStateField;
	}
	
	/**
	 * @return the instituteCityField
	 */
	private JTextField getInstituteCityField() {
		if (instituteCityField == null) {
			instituteCityField = new JTextField(20);
		}
		return instituteCityField;
	}
	
	/**
	 * @return the instituteAddress2Field
	 */
	private JTextField getInstituteAddress2Field() {
		if (instituteAddress2Field == null) {
			instituteAddress2Field = new JTextField(20);
		}
		return instituteAddress2Field;
	}
	
	/**
	 * @return the instituteAddressField
	 */
	private JTextField getInstituteAddressField() {
		if (instituteAddressField == null) {
			instituteAddressField = new JTextField(20);
		}
		return instituteAddressField;
	}
	
	/**
	 * @return the instituteNameField
	 */
	private JTextField getInstituteNameField() {
		if (instituteNameField == null) {
			instituteNameField = new JTextField(20);
		}
		return instituteNameField;
	}
}
