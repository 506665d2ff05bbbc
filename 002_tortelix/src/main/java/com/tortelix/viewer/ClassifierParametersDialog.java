/*
 * Edits an ImageClassifierConfig's thresholds in a Swing dialog and reports which button closed
 * it. The constructor stores the config, lays out lazily built spinner and text fields, then
 * copies the config values into them. Apply and Reclassify parse every text field and write the
 * values back into the held config before hiding. Cancel hides without writing, and Reset swaps in
 * a fresh default config. Callers show the dialog modally, then read getResult and getConfig.
 */
package com.tortelix.viewer;

import com.tortelix.common.ImageClassifierConfig;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ClassifierParametersDialog extends JDialog
{
	private static final String TITLE = "Image Classification Parameters";

	private static final String SKIN_TONE_LABEL           = "Skintone Ratio: ";
	private static final String MIN_WIDTH_LABEL           = "Min. Width: ";
	private static final String MIN_HEIGHT_LABEL          = "Min. Height: ";
	private static final String MIN_COLORS_LABEL          = "Min. Colors: ";
	private static final String MIN_PIXELS_LABEL          = "Min. Pixels: ";
        private static final String MIN_FILE_SIZE_LABEL       = "Min. file size: ";
	private static final String UPPER_FILE_SIZE_LABEL     = "Upper file size: ";
        private static final String HEIGHT_WIDTH_RATIO_LABEL  = "Height/Width ratio: ";
        private static final String SUBMIT_COUNT_OVERRIDE_LABEL = "Submit Count Override: "; 
        private static final String MID_FILE_SIZE_LABEL = "Mid. file size: ";

	private static final String CANCEL_TEXT      = "Cancel";
	private static final String RESET_TEXT       = "Reset to defaults";
	private static final String APPLY_LATER_TEXT = "Apply Next Time";
	private static final String RECLASSIFY_TEXT  = "Reclassify Now";

	/**
	 * Codes returned by getResult to tell the caller which button closed the dialog; CANCEL_RESULT
	 * is also the starting value.
	 */
	public static final short CANCEL_RESULT      = 0;
	public static final short APPLY_LATER_RESULT = 1;
	public static final short RECLASSIFY_RESULT  = 2;

	/**
	 * The config being edited. Reset replaces it with a new default instance, so callers should
	 * read it back through getConfig rather than keep their own reference.
	 */
	private ImageClassifierConfig config;

	private JSpinner skinToneSpinner;
	private JTextField widthField;
	private JTextField heightField;
	private JTextField numColorsField;
	private JTextField numPixelsField;
	private JTextField fileSizeField;
        private JTextField upperFileSizeField;
        private JTextField heightWidthRatioField;
        private JTextField submitCountField;
	private JButton cancelButton;
	private JButton applyButton;
	private JButton reclassifyButton;
	/**
	 * Starts as CANCEL_RESULT. Closing by the window frame hides a JDialog by default and leaves
	 * this unchanged.
	 */
	private short result = CANCEL_RESULT;
        private JTextField midFileSizeField;
        private JButton resetButton;

	public ClassifierParametersDialog(Component parent, ImageClassifierConfig config)
	{
		// Set before buildLayout because getSkinToneSpinner reads the config for its initial
		// value. The config must be non-null here, since populateFields dereferences it.
		setConfig(config);
		buildLayout();
                populateFields();
		setLocationRelativeTo(parent);

	}
	
	protected void buildLayout()
	{
		setTitle(TITLE);
		// "wrap" ends a MigLayout row, so after the single skin-tone row each row holds label,
		// field, label, field. "wrap unrelated" also inserts an unrelated-size gap before the next
		// row.
		setLayout(new MigLayout());

		add(new JLabel(SKIN_TONE_LABEL), "");
		add(getSkinToneSpinner(), "wrap");
		add(new JLabel(MIN_WIDTH_LABEL), "");
		add(getWidthField(), "");
                add(new JLabel(MIN_FILE_SIZE_LABEL), "");
                add(getFileSizeField(), "wrap");
		add(new JLabel(MIN_HEIGHT_LABEL), "");
		add(getHeightField(), "");
		add(new JLabel(MID_FILE_SIZE_LABEL), "");
                add(getMidFileSizeField(), "wrap");
		add(new JLabel(MIN_COLORS_LABEL), "");
		add(getNumColorsField(), "");
                add(new JLabel(UPPER_FILE_SIZE_LABEL), "");
                add(getUpperFileSizeField(), "wrap");
		add(new JLabel(MIN_PIXELS_LABEL), "");
                add(getNumPixelsField(), "");
                add(new JLabel(HEIGHT_WIDTH_RATIO_LABEL), "");
                add(getHeightWidthRatioField(), "wrap unrelated");
                add(new JLabel(SUBMIT_COUNT_OVERRIDE_LABEL), "");
                add(getSubmitCountField(), "wrap unrelated");
                // The "tag" constraints let MigLayout place these buttons in the platform's button
                // order rather than in the order they are added.
                add(getReclassifyButton(), "tag ok");
		add(getApplyButton(), "tag apply");
                add(getResetButton(), "tag cancel");
		add(getCancelButton(), "tag finished");
		
		// Sizes the dialog to the preferred sizes of the components just added, so it must follow
		// every add call.
		pack();
	}

        private JButton getResetButton() {
		if (resetButton == null) {
			resetButton = new JButton(RESET_TEXT);
			resetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only the dialog's reference changes and the result is untouched, so pressing
					// Cancel afterwards still leaves getConfig returning these defaults, with
					// CANCEL_RESULT.
					setConfig(new ImageClassifierConfig());
					populateFields();
				}
			});
		}
		return resetButton;
	}

	private JButton getCancelButton() 
	{
		if (cancelButton == null) {
			cancelButton = new JButton(CANCEL_TEXT);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Hides without reading the fields, so typed values are dropped and the config
					// keeps its earlier values.
					setResult(CANCEL_RESULT);
					setVisible(false);
				}
			});
		}
		return cancelButton;
	}

	private JButton getApplyButton() 
	{
		if (applyButton == null) {
			applyButton = new JButton(APPLY_LATER_TEXT);
			applyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// If any field fails to parse, the exception leaves here before setResult and
					// setVisible run, so the dialog stays open and the config unchanged.
					readFieldsIntoConfig();
					setResult(APPLY_LATER_RESULT);
					setVisible(false);
				}
			});
		}
		return applyButton;
	}

	private JButton getReclassifyButton() 
	{
		if (reclassifyButton == null) {
			reclassifyButton = new JButton(RECLASSIFY_TEXT);
			reclassifyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Parses the fields before hiding, like Apply. A parse failure likewise leaves
					// the dialog open with the config unchanged.
					readFieldsIntoConfig();
					setResult(RECLASSIFY_RESULT);
					setVisible(false);
				}
			});
		}
		return reclassifyButton;
	}
	
	/**
	 * Goes through the lazy getters, so it fills the same components that buildLayout added.
	 * Numbers become text by string concatenation; for example, a width threshold of 200 shows as
	 * "200".
	 */
	private void populateFields() {
		getSkinToneSpinner().setValue(getConfig().getSkinToneThreshold());
		getWidthField().setText(""+getConfig().getWidthThreshold());
		getHeightField().setText(""+getConfig().getHeightThreshold());
		getNumColorsField().setText(""+getConfig().getNumColorsThreshold());
		getNumPixelsField().setText(""+getConfig().getNumPixelsThreshold());
		getFileSizeField().setText(""+getConfig().getFileSizeThreshold());
                getMidFileSizeField().setText(""+getConfig().getMidFileSizeThreshold());
                getUpperFileSizeField().setText(""+getConfig().getUpperFileSizeThreshold());
		getHeightWidthRatioField().setText(""+getConfig().getHeightWidthRatioThreshold());
		getSubmitCountField().setText(""+getConfig().getNumSubmissionsOverrideThreshold());
	}	

	private void readFieldsIntoConfig() {
		// Every field is parsed before any is written, so a bad one leaves the config unchanged.
		for (JTextField field : new JTextField[] { getWidthField(), getHeightField(), getNumColorsField(),
				getNumPixelsField(), getHeightWidthRatioField(), getSubmitCountField(), getFileSizeField(),
				getMidFileSizeField(), getUpperFileSizeField() }) {
			// Integer.parseInt accepts only an optional sign and digits within int range. "", "
			// 40", "1.5" and "3000000000" all throw NumberFormatException, so a height/width ratio
			// must be entered as a whole number.
			Integer.parseInt(field.getText());
		}
		// The cast holds because the spinner model was built from int arguments, so its values
		// stay Integer.
		getConfig().setSkinToneThreshold((Integer)getSkinToneSpinner().getValue());
		getConfig().setWidthThreshold(Integer.parseInt(getWidthField().getText()));
		getConfig().setHeightThreshold(Integer.parseInt(getHeightField().getText()));
		getConfig().setNumColorsThreshold(Integer.parseInt(getNumColorsField().getText()));
		getConfig().setNumPixelsThreshold(Integer.parseInt(getNumPixelsField().getText()));
                getConfig().setHeightWidthRatioThreshold(Integer.parseInt(getHeightWidthRatioField().getText()));
                getConfig().setNumSubmissionsOverrideThreshold(Integer.parseInt(getSubmitCountField().getText()));
		getConfig().setFileSizeThreshold(Integer.parseInt(getFileSizeField().getText()));
                getConfig().setMidFileSizeThreshold(Integer.parseInt(getMidFileSizeField().getText()));
                getConfig().setUpperFileSizeThreshold(Integer.parseInt(getUpperFileSizeField().getText()));
	}

        /**
         * Each field getter builds its component on the first call and returns that same instance
         * afterwards. The 10 is the column count that sets the field's preferred width.
         */
        private JTextField getSubmitCountField() {
		if (submitCountField == null) {
			submitCountField = new JTextField(10);
		}
		return submitCountField;
	}

        private JTextField getHeightWidthRatioField() {
		if (heightWidthRatioField == null) {
			heightWidthRatioField = new JTextField(10);
		}
		return heightWidthRatioField;
	}

        private JTextField getUpperFileSizeField() {
		if (upperFileSizeField == null) {
			upperFileSizeField = new JTextField(10);
		}
		return upperFileSizeField;
	}

        private JTextField getFileSizeField() {
		if (fileSizeField == null) {
			fileSizeField = new JTextField(10);
		}
		return fileSizeField;
	}

        private JTextField getMidFileSizeField() {
		if (midFileSizeField == null) {
			midFileSizeField = new JTextField(10);
		}
		return midFileSizeField;
	}

	private JTextField getNumPixelsField() {
		if (numPixelsField == null) {
			numPixelsField = new JTextField(10);
		}
		return numPixelsField;
	}

	private JTextField getNumColorsField() {
		if (numColorsField == null) {
			numColorsField = new JTextField(10);
		}
		return numColorsField;
	}

	private JTextField getHeightField() {
		if (heightField == null) {
			heightField = new JTextField(10);
		}
		return heightField;
	}

	private JTextField getWidthField() {
		if (widthField == null) {
			widthField = new JTextField(10);
		}
		return widthField;
	}

	private JSpinner getSkinToneSpinner() {
		if (skinToneSpinner == null) {
			// Falls back to 0 when no config is set. SpinnerNumberModel throws
			// IllegalArgumentException if the initial value lies outside -1..100, so the config's
			// skin-tone threshold must be in that range.
			int initialValue = (getConfig()!=null ? getConfig().getSkinToneThreshold():0);
			skinToneSpinner = new JSpinner(new SpinnerNumberModel(initialValue, -1, 100, 1));
		}
		return skinToneSpinner;
	}

	public ImageClassifierConfig getConfig()
	{
		return config;
	}

	public void setConfig(ImageClassifierConfig config)
	{
		this.config = config;
	}

	public short getResult()
	{
		return result;
	}

	public void setResult(short result)
	{
		this.result = result;
	}
	
	/**
	 * Manual runner that builds the dialog on the event thread with a default config. Because the
	 * dialog is made modal, setVisible(true) blocks until a button hides it; the runner then
	 * prints the result code and the config and exits.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ClassifierParametersDialog dialog = new ClassifierParametersDialog(null, new ImageClassifierConfig());
				dialog.setModal(true);
				dialog.setVisible(true);
				System.out.println("Returned " + dialog.getResult());
				ImageClassifierConfig config = dialog.getConfig();
				dialog.dispose();
				System.out.println(config.toString());
				System.exit(0);
			}
		});
	}

}
