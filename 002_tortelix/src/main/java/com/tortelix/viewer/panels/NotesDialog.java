/*
 * Shows a modal form for one image note: a case number with an open/closed choice, gender boxes
 * with a head count, five age-range boxes, five race boxes and free text. initLayout builds every
 * widget through lazy getters and lays them out, with either a Save/Cancel bar or a single Close
 * bar. The note constructor then copies a note into the widgets with populateFields, and read-only
 * mode greys the inputs afterwards. Save and Cancel/Close only record the outcome in confirmed and
 * hide the dialog. A caller can show it, read isValid() once setVisible returns, and call
 * buildNote to turn the widget state into a new ImageNote.
 */
package com.tortelix.viewer.panels;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.protocol.requests.ImageNote;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.resources.Messages;

public class NotesDialog extends JDialog implements ActionListener
{
    /**
     * The bundle and every label below are looked up once, when the class is first loaded, so all
     * dialogs share the same text.
     */
    private static Messages messages = ResourcesSingleton.getResources(
            "com.tortelix.viewer.resources.clientViewer", true);
        private static final String femaleLabel = messages.getMessage(
            "CreateNotesDialog.label.text.female");
        private static final String maleLabel = messages.getMessage(
            "CreateNotesDialog.label.text.male");
        private static final String ageAdultLabel = messages.getMessage(
            "CreateNotesDialog.label.text.ageRange.adult");
        private static final String age4Label = messages.getMessage(
            "CreateNotesDialog.label.text.ageRange.4");
        private static final String age3Label = messages.getMessage(
            "CreateNotesDialog.label.text.ageRange.3");
        private static final String age2Label = messages.getMessage(
            "CreateNotesDialog.label.text.ageRange.2");
        private static final String age1Label = messages.getMessage(
            "CreateNotesDialog.label.text.ageRange.1");
        private static final String raceOtherLabel = messages.getMessage(
            "CreateNotesDialog.label.text.race.other");
        private static final String raceLatinLabel = messages.getMessage(
            "CreateNotesDialog.label.text.race.latin");
        private static final String raceAsianLabel = messages.getMessage(
            "CreateNotesDialog.label.text.race.asian");
        private static final String raceBlackLabel = messages.getMessage(
            "CreateNotesDialog.label.text.race.black");
        private static final String raceWhiteLabel = messages.getMessage(
            "CreateNotesDialog.label.text.race.white");
        
        private static final String cancelButtonText = messages.getMessage(
            "button.text.cancel");
        private static final String saveButtonText = messages.getMessage(
            "button.text.save");        
        private static final String closeButtonText = messages.getMessage(
            "button.text.close");        
        private static final String openLabel = messages.getMessage(
            "CreateNotesDialog.label.text.open");
        private static final String closedLabel = messages.getMessage(
            "CreateNotesDialog.label.text.closed");        
        private static final String notesLabel = messages.getMessage(
            "CreateNotesDialog.label.text.notes");
        private static final String raceLabel = messages.getMessage(
            "CreateNotesDialog.label.text.race");
        private static final String ageRangesLabel = messages.getMessage(
            "CreateNotesDialog.label.text.ageRanges");
        private static final String numPeopleLabel = messages.getMessage(
            "CreateNotesDialog.label.text.numPeople");
        private static final String gendersLabel = messages.getMessage(
            "CreateNotesDialog.label.text.genders");
        private static final String caseNumLabel = messages.getMessage(
            "CreateNotesDialog.label.text.caseNum");
        private static final String caseInfoLabel = messages.getMessage(
            "CreateNotesDialog.label.text.caseInfo");               
        private static final String viewNotesTitle = messages.getMessage(
            "CreateNotesDialog.title.viewNotes");
        private static final String editNotesTitle = messages.getMessage(
            "CreateNotesDialog.title.editNotes");
	/**
	 * Widget fields start null and are created on first use by their getter; going through the
	 * getters ensures each widget is built once and the instance placed in the layout is the one
	 * read and written.
	 */
	private JCheckBox maleCheckBox;
	private JCheckBox femaleCheckBox;
	private JTextField numPeopleField;
	private JCheckBox ageRange1CheckBox;
	private JCheckBox ageRange2CheckBox;
	private JCheckBox ageRange3CheckBox;
	private JCheckBox ageRange4CheckBox;
	private JCheckBox ageRange5CheckBox;
	private JCheckBox whiteCheckBox;
	private JCheckBox blackCheckBox;
	private JCheckBox asianCheckBox;
	private JCheckBox otherCheckBox;
	private JCheckBox latinCheckBox;
	private JScrollPane notesScroll;
	private JTextArea notesArea;
	private JButton saveButton;
	/**
	 * Shared by getCloseButton and getCancelButton: whichever runs first creates it with its own
	 * text, so a dialog holds one of the two, never both, and actionPerformed treats a Close click
	 * like Cancel.
	 */
	private JButton cancelOrCloseButton;
	private JTextField caseNumberField;	
	private JRadioButton closedRadio;
	private JRadioButton openRadio;
        /**
         * Set true only by Save and false by Cancel/Close; it stays false if the window is closed
         * another way, and isValid returns it.
         */
        private boolean confirmed;
        
        /**
         * Builds a dialog around an existing note. An editable dialog gets Save/Cancel and a
         * read-only one gets only Close; the note must be non-null because populateFields calls
         * its getters directly. The layout has to exist before disableInputs runs, since that
         * method walks the panel initLayout adds.
         */
        public NotesDialog(ImageNote selectedNote, boolean isEditable)
        {
            super();
            initLayout(!isEditable);
            populateFields(selectedNote);
            
            if(isEditable)
            {
                setTitle(editNotesTitle);
            }
            else
            {
                setTitle(viewNotesTitle);
                disableInputs();
            }            
            
            // Being modal makes setVisible(true) block the caller until Save, Cancel or Close
            // hides the dialog.
            setModal(true);
        }
        
        /**
         * The form panel's child components are visited. Labels and buttons stay enabled so the
         * dialog can still be closed. Everything else is disabled, and the notes text is read-only.
         */
        private void disableInputs()
        {
            // The text area sits inside a scroll pane, so the loop below reaches only the pane;
            // read-only is set on the area itself.
            getNotesArea().setEditable(false);
            // Component 0 of the content pane is the form panel added by initLayout; only its
            // direct children are visited, so anything nested in a child panel is reached only
            // through that child.
            Component[] components = ((Container) getContentPane().getComponent(0)).getComponents();
            for(Component c : components)
            {
                if(c instanceof JLabel)
                {
                    //Skip Labels
                    c.setEnabled(true);
                }
                else
                if(c instanceof JButton)
                {
                    c.setEnabled(true);
                }
                else
                {
                    // JCheckboxes, JRadios, etc...
                    c.setEnabled(false);
                }
            }
        }
        
	/**
	 * Empty editable dialog with Save/Cancel and default widget values, the open radio selected;
	 * main uses it.
	 */
	public NotesDialog()
	{
		super();
                initLayout(false);
		setModal(true);
	}

	/**
	 * Copies each note property into its widget. Exactly one radio ends up selected because the
	 * two get opposite values of getCaseStatus, where true means open. The head count is always
	 * written as a number, so a note with zero people shows "0", not an empty field.
	 */
	private void populateFields(ImageNote note)
	{
		getNotesArea().setText(note.getNotesText());
		getCaseNumberField().setText(note.getCaseNumber());
                getOpenRadio().setSelected(note.getCaseStatus());
                getClosedRadio().setSelected(!note.getCaseStatus());

		getMaleCheckBox().setSelected(note.maleRepresented());
		getFemaleCheckBox().setSelected(note.femaleRepresented());
		getNumPeopleField().setText(Integer.toString(note.getNumberOfPeople()));

		getAgeRange1CheckBox().setSelected(note.ageRange1Represented());
		getAgeRange2CheckBox().setSelected(note.ageRange2Represented());
		getAgeRange3CheckBox().setSelected(note.ageRange3Represented());
		getAgeRange4CheckBox().setSelected(note.ageRange4Represented());
		getAgeRange5CheckBox().setSelected(note.ageRange5Represented());

		getWhiteCheckBox().setSelected(note.whiteRepresented());
		getBlackCheckBox().setSelected(note.blackRepresented());
		getLatinCheckBox().setSelected(note.latinRepresented());
		getAsianCheckBox().setSelected(note.asianRepresented());
		getOtherCheckBox().setSelected(note.otherRepresented());
	}

	/**
	 * Reads the widgets into a fresh ImageNote instead of changing the note given to the
	 * constructor; each ticked box calls its matching add method, and unticked boxes add nothing.
	 */
	public ImageNote buildNote()
	{
		ImageNote note = new ImageNote();

		note.setNotesText(getNotesArea().getText());
		note.setCaseNumber(getCaseNumberField().getText());
                // Case status is true exactly when the open radio is selected; the button group
                // keeps only one of the pair selected.
                note.setCaseStatus((getOpenRadio().isSelected()));

		if(getMaleCheckBox().isSelected())
		{
			note.addMale();
		}
		if(getFemaleCheckBox().isSelected())
		{
			note.addFemale();
		}

		// An empty field leaves the number of people at whatever ImageNote starts with. Text that
		// is not a plain integer becomes 0: "12" gives 12, while " 12" or "12a" give 0 because
		// parseInt does not trim, and "-3" is accepted as -3.
		String peopleString = getNumPeopleField().getText();
		if(peopleString.length() != 0)
		{
			try
			{
				note.setNumberOfPeople(Integer.parseInt(peopleString));
			}
			catch(NumberFormatException nfe)
			{
				note.setNumberOfPeople(0);
			}
		}

		if(getAgeRange1CheckBox().isSelected())
		{
		    note.addAgeRange1();
		}
		if(getAgeRange2CheckBox().isSelected())
		{
		    note.addAgeRange2();
		}
		if(getAgeRange3CheckBox().isSelected())
		{
		    note.addAgeRange3();
		}
		if(getAgeRange4CheckBox().isSelected())
		{
		    note.addAgeRange4();
		}
		if(getAgeRange5CheckBox().isSelected())
		{
		    note.addAgeRange5();
		}

		if(getWhiteCheckBox().isSelected())
		{
		    note.addRaceWhite();
		}
		if(getBlackCheckBox().isSelected())
		{
		    note.addRaceBlack();
		}
		if(getLatinCheckBox().isSelected())
		{
		    note.addRaceLatin();
		}
		if(getAsianCheckBox().isSelected())
		{
		    note.addRaceAsian();
		}
		if(getOtherCheckBox().isSelected())
		{
		    note.addRaceOther();
		}

		return(note);
	}



	/**
	 * Builds the form on a JGoodies FormLayout, adds it as the content pane's first component and
	 * packs. isCloseDialog picks a single Close button instead of Save plus Cancel.
	 */
	protected void initLayout(boolean isCloseDialog)
	{
		// Eleven columns alternate 3dlu gaps with widget columns 2, 4, 6, 8 and 10. The 25 rows do
		// the same, giving twelve widget rows at 2 through 24, and all twelve are used below;
		// another row of widgets needs another "3dlu, p" pair here.
		FormLayout layout = new FormLayout(
				"3dlu, right:pref,3dlu, right:pref,3dlu, right:pref,3dlu, right:pref,3dlu, right:pref,3dlu",
				"3dlu, p,3dlu, p,3dlu, p," +
				"3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu");
				PanelBuilder builder = new PanelBuilder(layout);
				builder.setDefaultDialogBorder();

				CellConstraints cc = new CellConstraints();

                                //Case Information
                                int currentRow = 2;
                                // Separators span columns 1 to 10, the first gap plus all five
                                // widget columns.
                                builder.addSeparator(caseInfoLabel,cc.xyw(1,currentRow,10));
                                
                                currentRow+=2;
                                // cc.xy changes and returns the same CellConstraints object, so
                                // the label's constraints are cloned before cc.xyw is evaluated;
                                // without the copy the label and the field would both get the
                                // field's cell.
                                builder.add(new JLabel(caseNumLabel), (CellConstraints) cc.xy(2,currentRow).clone(), getCaseNumberField(),cc.xyw(4,currentRow,3));                
                                
                                currentRow+=2;
                                builder.add(getOpenRadio(),cc.xy(4,currentRow));
                                builder.add(getClosedRadio(),cc.xy(6,currentRow));
                                                                
                                //Add a button group for open/close radios.
                                ButtonGroup openCloseGroup = new javax.swing.ButtonGroup();
                                openCloseGroup.add(getOpenRadio());                                
                                openCloseGroup.add(getClosedRadio());
                                
                                //Genders and Number of People.
				currentRow+=2;
				builder.addSeparator(gendersLabel, cc.xyw(1, currentRow, 10));
                                
				currentRow+=2;
				builder.add(getMaleCheckBox(), cc.xy(2, currentRow));
				builder.add(getFemaleCheckBox(), cc.xy(4, currentRow));
				// The label goes in column 8 and the field in column 10, to the right of the two
				// gender boxes.
				builder.add(new JLabel(numPeopleLabel), (CellConstraints) cc.xy(8, currentRow).clone(), getNumPeopleField(), cc.xy(10, currentRow));
				
				//Age Ranges
                                currentRow+=2;
				builder.addSeparator(ageRangesLabel, cc.xyw(1, currentRow, 10));
                                
				currentRow+=2;
				builder.add(getAgeRange1CheckBox(), cc.xy(2, currentRow));
				builder.add(getAgeRange2CheckBox(), cc.xy(4, currentRow));
				builder.add(getAgeRange3CheckBox(), cc.xy(6, currentRow));
				builder.add(getAgeRange4CheckBox(), cc.xy(8, currentRow));
				builder.add(getAgeRange5CheckBox(), cc.xy(10, currentRow));
                                
				//Race				
                                currentRow+=2;
				builder.addSeparator(raceLabel, cc.xyw(1, currentRow, 10));
                                
				currentRow+=2;
				builder.add(getWhiteCheckBox(), cc.xy(2, currentRow));
				builder.add(getBlackCheckBox(), cc.xy(4, currentRow));
				builder.add(getAsianCheckBox(), cc.xy(6, currentRow));
				builder.add(getLatinCheckBox(), cc.xy(8, currentRow));
				builder.add(getOtherCheckBox(), cc.xy(10, currentRow));
                                
				//Free form notes.
                                currentRow+=2;
				builder.addSeparator(notesLabel, cc.xyw(1, currentRow, 10));
                                
				currentRow+=2;
				// The notes span columns 2 to 10, so the text area stretches across all five
				// widget columns.
				builder.add(getNotesScrollPane(), cc.xyw(2, currentRow, 9));

                                //Close Ok/Cancel Buttons
                                currentRow+=2;
                                if(isCloseDialog)
                                {
                                    // Spans columns 2 to 11, ending on the trailing gap column.
                                    builder.add(ButtonBarFactory.buildCloseBar(getCloseButton()),cc.xyw(2, currentRow, 10));                                    
                                }
                                else
                                {
                                    builder.add(ButtonBarFactory.buildOKCancelBar(getSaveButton(),getCancelButton()),
                                    cc.xyw(2, currentRow, 10));
                                }
                        
				getContentPane().add(builder.getPanel());
				pack();
	}

	private JTextField getNumPeopleField()
	{
		if(numPeopleField == null)
		{
			// 5 is the column count that sets the field's preferred width.
			numPeopleField = new JTextField(5);
		}
		return numPeopleField;
	}

        private JRadioButton getClosedRadio()
        {
            if(closedRadio == null)
            {
                closedRadio = new JRadioButton(closedLabel);
            }
            return closedRadio;
        }

        private JRadioButton getOpenRadio()
        {
            if(openRadio == null)
            {
                openRadio = new JRadioButton(openLabel);
                // Open is the default for a new note; populateFields overrides it when a note is
                // shown.
                openRadio.setSelected(true);
            }
            return openRadio;
        }
        
        private JTextField getCaseNumberField()
        {
            if(caseNumberField == null)
            {
                caseNumberField = new JTextField();
            }
            return caseNumberField;
        }
        
        private JButton getCloseButton()
        {
            if(cancelOrCloseButton == null)
            {
                cancelOrCloseButton = new JButton(closeButtonText);
                // Clicks are handled by the dialog itself in actionPerformed.
                cancelOrCloseButton.addActionListener(this);
            }
            return cancelOrCloseButton;
        }
        
        private JButton getSaveButton()
        {
            if(saveButton == null)
            {
                saveButton = new JButton(saveButtonText);
                saveButton.addActionListener(this);
            }
            return saveButton;
        }
        
        private JButton getCancelButton()
        {
            if(cancelOrCloseButton == null)
            {
                cancelOrCloseButton = new JButton(cancelButtonText);
                cancelOrCloseButton.addActionListener(this);
            }
            return cancelOrCloseButton;
        }
        
	private JScrollPane getNotesScrollPane()
	{
		if(notesScroll == null)
		{
			notesScroll = new JScrollPane(getNotesArea());
		}
		return notesScroll;
	}

	private JTextArea getNotesArea()
	{
		if(notesArea == null)
		{
			// 5 rows by 20 columns sets the preferred size; wrapping at word boundaries keeps long
			// notes inside that width.
			notesArea = new JTextArea(5,20);
			notesArea.setLineWrap(true);
			notesArea.setWrapStyleWord(true);
		}
		return notesArea;
	}

	private JCheckBox getWhiteCheckBox()
	{
		if(whiteCheckBox == null)
		{
			whiteCheckBox = new JCheckBox(raceWhiteLabel);
		}
		return whiteCheckBox;
	}


	private JCheckBox getBlackCheckBox()
	{
		if(blackCheckBox == null)
		{
			blackCheckBox = new JCheckBox(raceBlackLabel);
		}
		return blackCheckBox;
	}


	private JCheckBox getAsianCheckBox()
	{
		if(asianCheckBox == null)
		{
			asianCheckBox = new JCheckBox(raceAsianLabel);
		}
		return asianCheckBox;
	}


	private JCheckBox getLatinCheckBox()
	{
		if(latinCheckBox == null)
		{
			latinCheckBox = new JCheckBox(raceLatinLabel);
		}
		return latinCheckBox;
	}


	private JCheckBox getOtherCheckBox()
	{
		if(otherCheckBox == null)
		{
			otherCheckBox = new JCheckBox(raceOtherLabel);
		}
		return otherCheckBox;
	}



	private JCheckBox getAgeRange1CheckBox()
	{
		if(ageRange1CheckBox == null)
		{
			ageRange1CheckBox = new JCheckBox(age1Label);
		}
		return ageRange1CheckBox;
	}


	private JCheckBox getAgeRange2CheckBox()
	{
		if(ageRange2CheckBox == null)
		{
			ageRange2CheckBox = new JCheckBox(age2Label);
		}
		return ageRange2CheckBox;
	}


	private JCheckBox getAgeRange3CheckBox()
	{
		if(ageRange3CheckBox == null)
		{
			ageRange3CheckBox = new JCheckBox(age3Label);
		}
		return ageRange3CheckBox;
	}


	private JCheckBox getAgeRange4CheckBox()
	{
		if(ageRange4CheckBox == null)
		{
			ageRange4CheckBox = new JCheckBox(age4Label);
		}
		return ageRange4CheckBox;
	}


	private JCheckBox getAgeRange5CheckBox()
	{
		if(ageRange5CheckBox == null)
		{
			// The fifth age box carries the adult label; buildNote maps it to addAgeRange5.
			ageRange5CheckBox = new JCheckBox(ageAdultLabel);
		}
		return ageRange5CheckBox;
	}


	private JCheckBox getMaleCheckBox()
	{
		if(maleCheckBox == null)
		{
			maleCheckBox = new JCheckBox(maleLabel);
		}
		return maleCheckBox;
	}


	private JCheckBox getFemaleCheckBox()
	{
		if(femaleCheckBox == null)
		{
			femaleCheckBox = new JCheckBox(femaleLabel);
		}
		return femaleCheckBox;
	}

	/**
	 * Opens an empty editable dialog; because it is modal, setVisible returns only after Save or
	 * Cancel hides it.
	 */
	public static void main(String[] args)
	{
		NotesDialog dialog = new NotesDialog();
		dialog.setVisible(true);
	}

	/**
	 * Both branches only hide the dialog; reading the result is left to the caller through isValid
	 * and buildNote. In a Close-only dialog the close button is the object getCancelButton
	 * returns, so it takes the second branch.
	 */
	public void actionPerformed(ActionEvent e)
	{
            if(e.getSource() == getSaveButton())
            {
                confirmed = true;
                setVisible(false);
            }
            else
            if (e.getSource() == getCancelButton())
            {
                confirmed = false;
                setVisible(false);
            }
        }
        
        /**
         * Overrides Component.isValid to report whether the dialog was closed with Save.
         */
        @Override
        public boolean isValid()
        {
            return confirmed;
        }
}
