/*
 * Shows a modal Swing form for an ImageNote's case number and status, gender, head count, age and
 * race flags and free text, either as an editor or as a read-only view. buildLayout lays out one
 * panel with JGoodies Forms and creates each widget through a lazy getter, so every later access
 * gets the same instance. populateFields copies an existing note into the widgets, and buildNote
 * copies the widgets back into a new note. Save and Cancel set confirmed and hide the dialog,
 * which ends the blocking setVisible(true) call; the caller can then read isValid() and, if it is
 * true, buildNote().
 */
package com.tortelix.viewer.localimage;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;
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

/**
 * This dialog is used to create and/or display image notes.
 *
 */
public class CreateNotesDialog extends JDialog implements ActionListener {
    /**
     * Every label text is looked up once, when the class loads, from the clientViewer message
     * bundle, and all dialog instances share it.
     */
    private static Messages messages = ResourceLoader.getMessages( "com.tortelix.viewer.resources.clientViewer", true );
    private static final String femaleLabel = messages.getMessage("CreateNotesDialog.label.text.female");
    private static final String maleLabel = messages.getMessage("CreateNotesDialog.label.text.male");
    private static final String adultLabel = messages.getMessage("CreateNotesDialog.label.text.ageRange.adult");
    private static final String age4Label = messages.getMessage("CreateNotesDialog.label.text.ageRange.4");
    private static final String age3Label = messages.getMessage("CreateNotesDialog.label.text.ageRange.3");
    private static final String age2Label = messages.getMessage("CreateNotesDialog.label.text.ageRange.2");
    private static final String age1Label = messages.getMessage("CreateNotesDialog.label.text.ageRange.1");
    private static final String otherRaceLabel = messages.getMessage("CreateNotesDialog.label.text.race.other");
    private static final String latinLabel = messages.getMessage("CreateNotesDialog.label.text.race.latin");
    private static final String asianLabel = messages.getMessage("CreateNotesDialog.label.text.race.asian");
    private static final String blackLabel = messages.getMessage("CreateNotesDialog.label.text.race.black");
    private static final String whiteLabel = messages.getMessage("CreateNotesDialog.label.text.race.white");
    private static final String cancelButtonText = messages.getMessage("button.text.cancel");
    private static final String saveButtonText = messages.getMessage("button.text.save");
    private static final String closeButtonText = messages.getMessage("button.text.close");
    private static final String openLabel = messages.getMessage("CreateNotesDialog.label.text.open");
    private static final String closedLabel = messages.getMessage("CreateNotesDialog.label.text.closed");
    private static final String notesLabel = messages.getMessage("CreateNotesDialog.label.text.notes");
    private static final String raceLabel = messages.getMessage("CreateNotesDialog.label.text.race");
    private static final String ageRangesLabel = messages.getMessage("CreateNotesDialog.label.text.ageRanges");
    private static final String numPeopleLabel = messages.getMessage("CreateNotesDialog.label.text.numPeople");
    private static final String gendersLabel = messages.getMessage("CreateNotesDialog.label.text.genders");
    private static final String caseNumLabel = messages.getMessage("CreateNotesDialog.label.text.caseNum");
    private static final String caseInfoLabel = messages.getMessage("CreateNotesDialog.label.text.caseInfo");
    private static final String viewNotesTitle = messages.getMessage("CreateNotesDialog.title.viewNotes");
    private static final String editNotesTitle = messages.getMessage("CreateNotesDialog.title.editNotes");
            
    
    
    /**
     * Each widget field stays null until its lazy getter first runs, so code reaches the widgets
     * through the getters rather than through the fields.
     */
    private JCheckBox         maleCheckBox;
    private JCheckBox         femaleCheckBox;
    private JTextField        numPeopleField;
    private JCheckBox         age1CheckBox;
    private JCheckBox         age2CheckBox;
    private JCheckBox         age3CheckBox;
    private JCheckBox         age4CheckBox;
    /**
     * The fifth age box carries the adult label rather than a numbered range label.
     */
    private JCheckBox         age5CheckBox;
    private JCheckBox         whiteCheckBox;
    private JCheckBox         blackCheckBox;
    private JCheckBox         asianCheckBox;
    private JCheckBox         otherCheckBox;
    private JCheckBox         latinCheckBox;
    private JScrollPane       notesScrollPane;
    private JTextArea         notesArea;
    private JButton           saveButton;
    private JButton           closeButton;
    private JTextField        caseNumberField;
    private JRadioButton      closedRadio;
    private JRadioButton      openRadio;
    
    /**
     * Only actionPerformed sets this: true after Save and false after Cancel. It starts false, so
     * a dialog hidden any other way, such as by the window's close box, reports not confirmed.
     */
    private boolean           confirmed;
    
    
    
    /**
     * Builds the layout with the button bar that fits the mode (Close for view-only, Save and
     * Cancel for editing) and then fills it from note. note must be non-null, because
     * populateFields calls its getters directly.
     */
    public CreateNotesDialog( ImageNote note, boolean editable )
    {
        buildLayout( !editable );
        populateFields( note );
        
        if ( editable )
            setTitle( editNotesTitle );
        else
        {
            setTitle( viewNotesTitle );
            // setViewOnly has to run after buildLayout, because it walks the panel that
            // buildLayout added as the content pane's first component.
            setViewOnly();
        }
        
        // Because the dialog is modal, setVisible(true) blocks the caller until actionPerformed
        // hides the dialog.
        setModal( true );
    }
    
    
    /**
     * Walks only the direct children of the form panel. Labels and buttons stay enabled, and every
     * other child is disabled: the check boxes, radios, text fields and the notes scroll pane.
     */
    private void setViewOnly()
    {
        for ( Component currentComponent : ((Container) getContentPane().getComponent( 0 )).getComponents() )
        {
            if ( currentComponent instanceof JLabel )
                currentComponent.setEnabled( true );
            else if ( currentComponent instanceof JButton )
                currentComponent.setEnabled( true );
            else
                currentComponent.setEnabled( false );
        }        
        // The text area sits inside the scroll pane rather than directly in the panel, so the loop
        // above never reaches it and it has to be disabled here.
        getNotesArea().setEnabled( false );
    }
    
    /**
     * Basic Note editor
     */
    public CreateNotesDialog()
    {
        // buildLayout(false) gives the Save/Cancel bar. No note is loaded, so every widget keeps
        // its default: empty texts, no box checked and the open radio selected.
        buildLayout( false );
        setModal( true );
    }
    
    
    /**
     * Copies each field of note into its widget; the getters would create any missing widget,
     * though after buildLayout all of them already exist.
     */
    private void populateFields( ImageNote note )
    {
        getNotesArea().setText( note.getNotesText() );
        getCaseNumberField().setText( note.getCaseNumber() );
        // Both radios are set from the case status, because the shared ButtonGroup ignores a
        // deselection of the open radio.
        getOpenRadio().setSelected( note.getCaseStatus() );
        getClosedRadio().setSelected( !note.getCaseStatus() );
        getMaleCheckBox().setSelected( note.maleRepresented() );
        getFemaleCheckBox().setSelected( note.femaleRepresented() );
        // The count is always written as digits, so a note with zero people shows 0 rather than an
        // empty field.
        getNumPeopleField().setText( Integer.toString( note.getNumberOfPeople() ) );
        getAge1CheckBox().setSelected( note.ageRange1Represented() );
        getAge2CheckBox().setSelected( note.ageRange2Represented() );
        getAge3CheckBox().setSelected( note.ageRange3Represented() );
        getAge4CheckBox().setSelected( note.ageRange4Represented() );
        getAge5CheckBox().setSelected( note.ageRange5Represented() );
        getWhiteCheckBox().setSelected( note.whiteRepresented() );
        getBlackCheckBox().setSelected( note.blackRepresented() );
        getLatinCheckBox().setSelected( note.latinRepresented() );
        getAsianCheckBox().setSelected( note.asianRepresented() );
        getOtherCheckBox().setSelected( note.otherRepresented() );
    }
    
    
    
    
    /**
     * Each call creates a fresh ImageNote from the current widget values; the note passed to the
     * constructor is not updated. Gender, age and race flags are added only for checked boxes, so
     * an unchecked box leaves that flag untouched on the new note.
     */
    public ImageNote buildNote()
    {
        ImageNote note = new ImageNote();
        note.setNotesText( getNotesArea().getText() );
        note.setCaseNumber( getCaseNumberField().getText() );
        // Case status is true exactly when the open radio is selected.
        note.setCaseStatus( getOpenRadio().isSelected() );
        
        if ( getMaleCheckBox().isSelected() )
            note.addMale();
        
        if ( getFemaleCheckBox().isSelected() )
            note.addFemale();
        
        String numPeopleStr = getNumPeopleField().getText();
        
        // An empty field skips setNumberOfPeople and leaves the new note's own default count. Text
        // such as "3" becomes 3, while "three", " 3" or "99999999999" fail to parse and become 0.
        if ( numPeopleStr.length() != 0 )
        {
            try
            {
                note.setNumberOfPeople( Integer.parseInt( numPeopleStr ) );
            }
            catch( NumberFormatException nfex )
            {
                note.setNumberOfPeople( 0 );
            }
        }
        
        if ( getAge1CheckBox().isSelected() )
            note.addAgeRange1();
        
        if ( getAge2CheckBox().isSelected() )
            note.addAgeRange2();
        
        if ( getAge3CheckBox().isSelected() )
            note.addAgeRange3();
        
        if ( getAge4CheckBox().isSelected() )
            note.addAgeRange4();
        
        if ( getAge5CheckBox().isSelected() )
            note.addAgeRange5();
        
        if ( getWhiteCheckBox().isSelected() )
            note.addRaceWhite();
        
        if ( getBlackCheckBox().isSelected() )
            note.addRaceBlack();
        
        if ( getLatinCheckBox().isSelected() )
            note.addRaceLatin();
        
        if ( getAsianCheckBox().isSelected() )
            note.addRaceAsian();
        
        if ( getOtherCheckBox().isSelected() )
            note.addRaceOther();
        
        return note;
    }
    
    
    
    
    
    
    /**
     * Columns 2, 4, 6, 8 and 10 hold widgets, and the odd columns are 3dlu gaps. The row spec
     * alternates a 3dlu gap with a pref-height row, giving 25 rows with content rows 2 to 24. The
     * sections below fill all 12 content rows, stepping row by 2 to skip the gaps, so a new
     * section needs two more row specs.
     */
    protected void buildLayout( boolean viewOnly )
    {
        FormLayout        layout   = new FormLayout( "3dlu, right:pref,3dlu, right:pref,3dlu, right:pref,3dlu, right:pref,3dlu, right:pref,3dlu",
                                                     "3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu, p,3dlu" );
        
        PanelBuilder      builder  = new PanelBuilder( layout );
        builder.setDefaultDialogBorder();
        
        CellConstraints   cc        = new CellConstraints();
        
        // Start at row 2
        int row = 2;
        
        // Separators span columns 1 to 10, so each section title runs across the whole form.
        builder.addSeparator( caseInfoLabel, cc.xyw( 1, row, 10 ) );
        
        // Next row
        row += 2;
                
        // The label's constraints are cloned because cc is reused for the field
        builder.add( new JLabel( caseNumLabel ),                                (CellConstraints) cc.xy( 2, row ).clone(),
                     getCaseNumberField(),                                      cc.xyw( 4,row,3 ) );
        // row should still be 4
        
        // Next row
        row += 2;
        
        builder.add( getOpenRadio(),                                            cc.xy( 4, row ) );
        builder.add( getClosedRadio(),                                          cc.xy( 6, row ) );
        
        // The group is a local variable, but ButtonGroup.add stores it in each radio's button
        // model, so open and closed stay mutually exclusive after this method returns.
        ButtonGroup statusGroup = new ButtonGroup();
        
        statusGroup.add( getOpenRadio() );
        statusGroup.add( getClosedRadio() );
        
        // Next row
        row += 2;
                    
        builder.addSeparator( gendersLabel,                                     cc.xyw( 1, row, 10 ) );
        
        // Next row
        row += 2;
                
        builder.add( getMaleCheckBox(),                                         cc.xy( 2, row ) );
        builder.add( getFemaleCheckBox(),                                       cc.xy( 4, row ) );
        builder.add( new JLabel( numPeopleLabel ),                              (CellConstraints) cc.xy( 8, row ).clone(),
                     getNumPeopleField(),                                       cc.xy( 10, row) );
        
        // Next row
        row += 2;
                
        builder.addSeparator( ageRangesLabel,                                   cc.xyw( 1, row, 10 ) );
        
        // Next row
        row += 2;
        
        builder.add( getAge1CheckBox(),                                         cc.xy( 2, row ) );
        builder.add( getAge2CheckBox(),                                         cc.xy( 4, row ) );
        builder.add( getAge3CheckBox(),                                         cc.xy( 6, row ) );
        builder.add( getAge4CheckBox(),                                         cc.xy( 8, row ) );
        builder.add( getAge5CheckBox(),                                         cc.xy( 10, row ) );
                
        
        // Next row
        row += 2;
                
        builder.addSeparator( raceLabel,                                        cc.xyw( 1, row, 10) );
        
        // Next row
        row += 2;
                
        builder.add( getWhiteCheckBox(),                                        cc.xy( 2, row ) );
        builder.add( getBlackCheckBox(),                                        cc.xy( 4, row ) );
        builder.add( getAsianCheckBox(),                                        cc.xy( 6, row ) );
        builder.add( getLatinCheckBox(),                                        cc.xy( 8, row ) );
        builder.add( getOtherCheckBox(),                                        cc.xy( 10, row ) );
        
        
        
        // Next row
        row += 2;
        
        builder.addSeparator( notesLabel,                                       cc.xyw( 1, row, 10 ) );
        
        // Next row
        row += 2;
        
        // The notes pane spans columns 2 to 10, which covers all five widget columns.
        builder.add( getNotesScrollPane(),                                      cc.xyw( 2, row, 9 ) );
        
        // Next row
        row += 2;
                
        // Exactly one bar is added: view-only mode gets a single Close button, and editing mode
        // gets Save and Cancel. Their getters register this dialog as the action listener.
        if ( viewOnly )
            builder.add( ButtonBarFactory.buildCloseBar( getCloseButton() ),    cc.xyw( 2, row, 10 ) );
        else
            builder.add( ButtonBarFactory.buildOKCancelBar( getSaveButton(),
                                                            getCancelButton() ),  cc.xyw( 2, row, 10 ) );
        
        // The panel becomes the content pane's first child, which setViewOnly relies on.
        getContentPane().add( builder.getPanel() );
        
        // pack sizes the dialog to the form's preferred size; anything added after this point
        // would need another pack.
        pack();
    }
    
    
    private JTextField getNumPeopleField()
    {
        if ( numPeopleField == null )
            numPeopleField = new JTextField( 5 );
               
        return numPeopleField;
    }
    
    private JRadioButton getClosedRadio()
    {
        if ( closedRadio == null )
            closedRadio = new JRadioButton( closedLabel );
        
        return closedRadio;
    }
    
    private JRadioButton getOpenRadio()
    {
        if ( openRadio == null )
        {
            openRadio = new JRadioButton( openLabel );
            // A new open radio starts selected, so an empty editor saves a note whose case status
            // is open unless Closed is picked.
            openRadio.setSelected( true );
        }
        
        return openRadio;
    }
    
    
    private JTextField getCaseNumberField()
    {
        if ( caseNumberField == null )
            caseNumberField = new JTextField();
        
        return caseNumberField;
    }

    
    
    private JButton getCloseButton()
    {
        if ( closeButton == null )
        {
            closeButton = new JButton( closeButtonText );
            closeButton.addActionListener( this );
        }
        
        return closeButton;
    }
    
    private JButton getSaveButton()
    {
        if ( saveButton == null )
        {
            saveButton = new JButton( saveButtonText );
            saveButton.addActionListener( this );
        }
        
        return saveButton;
    }
    
    
    /**
     * Returns the closeButton field, so whichever of getCloseButton and getCancelButton runs first
     * sets the button's text, and the other returns that same button.
     */
    private JButton getCancelButton()
    {
        if ( closeButton == null )
        {
            closeButton = new JButton( cancelButtonText );
            closeButton.addActionListener( this );
        }
        
        return closeButton;
    }
    
    
    private JScrollPane getNotesScrollPane()
    {
        if ( notesScrollPane == null )
            notesScrollPane = new JScrollPane( getNotesArea() );
        
        return notesScrollPane;
    }
    
    
    private JTextArea getNotesArea()
    {
        if ( notesArea == null )
        {
            // Five rows by twenty columns sets the area's preferred size, and word wrapping breaks
            // long notes at word boundaries instead of scrolling sideways.
            notesArea = new JTextArea( 5, 20 );
            notesArea.setLineWrap( true );
            notesArea.setWrapStyleWord( true );
        }
        
        return notesArea;
    }
    
    
    private JCheckBox getWhiteCheckBox()
    {
        if ( whiteCheckBox == null )
            whiteCheckBox = new JCheckBox( whiteLabel );
        
        return whiteCheckBox;
    }
    
    private JCheckBox getBlackCheckBox()
    {
        if ( blackCheckBox == null )
            blackCheckBox = new JCheckBox( blackLabel );
        
        return blackCheckBox;
    }
    
    
    private JCheckBox getAsianCheckBox()
    {
        if ( asianCheckBox == null )
            asianCheckBox = new JCheckBox( asianLabel );
        
        return asianCheckBox;
    }
    
    
    private JCheckBox getLatinCheckBox()
    {
        if ( latinCheckBox == null )
            latinCheckBox = new JCheckBox( latinLabel );
        
        return latinCheckBox;
    }
    
    
    private JCheckBox getOtherCheckBox()
    {
        if ( otherCheckBox == null )
            otherCheckBox = new JCheckBox( otherRaceLabel );
        
        return otherCheckBox;
    }
    
    
    private JCheckBox getAge1CheckBox()
    {
        if ( age1CheckBox == null )
            age1CheckBox = new JCheckBox( age1Label );
               
        return age1CheckBox;
    }
    
    
    private JCheckBox getAge2CheckBox()
    {
        if ( age2CheckBox == null )
            age2CheckBox = new JCheckBox( age2Label );
        
        return age2CheckBox;
    }
    
    
    private JCheckBox getAge3CheckBox()
    {
        if ( age3CheckBox == null )
            age3CheckBox = new JCheckBox( age3Label );
        
        return age3CheckBox;
    }
    
    
    private JCheckBox getAge4CheckBox()
    {
        if ( age4CheckBox == null )
            age4CheckBox = new JCheckBox( age4Label );
        
        return age4CheckBox;
    }
    
    
    private JCheckBox getAge5CheckBox()
    {
        if ( age5CheckBox == null )
            age5CheckBox = new JCheckBox( adultLabel );
        
        return age5CheckBox;
    }
    
    
    private JCheckBox getMaleCheckBox()
    {
        if ( maleCheckBox == null )
            maleCheckBox = new JCheckBox( maleLabel );
        
        return maleCheckBox;
    }
    
    
    private JCheckBox getFemaleCheckBox()
    {
        if ( femaleCheckBox == null )
            femaleCheckBox = new JCheckBox( femaleLabel );
        
        return femaleCheckBox;
    }
    
    
    /**
     * Opens an empty editor on its own; setVisible blocks until the dialog is hidden.
     */
    public static void main( String[] args )
    {
        CreateNotesDialog dialog = new CreateNotesDialog();
        
        dialog.setVisible( true );
    }


    /**
     * Compares the event source by identity with the lazily created buttons. In view-only mode the
     * Close button takes the Cancel branch, because getCancelButton returns the same closeButton
     * field, so closing a view reports not confirmed.
     */
    public void actionPerformed( ActionEvent ae )
    {
        if ( ae.getSource() == getSaveButton() )
        {
            confirmed = true;
            setVisible( false );
        }
        else if ( ae.getSource() == getCancelButton() )
        {
            confirmed = false;
            setVisible( false );
        }
    }
    
    
    /**
     * Returns confirmed: true only after Save, and false before any button press or after Cancel
     * or Close.
     */
    @Override
    public boolean isValid()
    {
        return confirmed;
    }
}
