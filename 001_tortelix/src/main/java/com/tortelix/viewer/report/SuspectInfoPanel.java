/*
 * Builds a form for report details, a block of fields for a match, a block of location fields and
 * a notes area, and converts between these fields and SignatureMatch and FileSignature objects.
 * The constructor fills the fields from a SignatureMatch and an optional FileSignature;
 * getSuspectMatch and getReportInfo build new objects from the current field text. The labelled
 * text fields carry FileSignature hash strings: address holds the MD5, city the SHA-1, state the
 * SHA-256, zip the CRC32 and phone the fuzzy hash. The dob field is shown but no method reads or
 * fills it. The use-suspect-address checkbox enables or disables the location fields and decides
 * whether getReportInfo returns null.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.model.FileSignature;
import com.tortelix.viewer.model.SignatureMatch;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.resources.Messages;

@SuppressWarnings("serial")
public class SuspectInfoPanel extends JPanel {

  private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true);

  private final static String useSuspectAddressText = messages.getMessage("SuspectInfoPanel.label.text.useSuspectAddress");
  private final static String notesText = messages.getMessage("SuspectInfoPanel.label.text.notes");
  private final static String locationText = messages.getMessage("SuspectInfoPanel.label.text.location");
  private final static String dobText = messages.getMessage("SuspectInfoPanel.label.text.dob");
  private final static String phoneText = messages.getMessage("SuspectInfoPanel.label.text.phone");
  private final static String zipText = messages.getMessage("SuspectInfoPanel.label.text.zip");
  private final static String stateText = messages.getMessage("SuspectInfoPanel.label.text.state");
  private final static String cityText = messages.getMessage("SuspectInfoPanel.label.text.city");
  private final static String addressText = messages.getMessage("SuspectInfoPanel.label.text.address");
  private final static String nameText = messages.getMessage("SuspectInfoPanel.label.text.name");
  private final static String infoText = messages.getMessage("SuspectInfoPanel.label.text.info");
  private final static String reportDateText = messages.getMessage("SuspectInfoPanel.label.text.reportDate");
  private final static String reportNameText = messages.getMessage("SuspectInfoPanel.label.text.reportName");
  private final static String reportInfoText = messages.getMessage("SuspectInfoPanel.label.text.reportInfo");

  private JTextField reportNameField;
  private JTextField reportDateField;
  private JTextArea notesArea;
  private JTextField nameField;
  private JTextField zipField;
  private JTextField cityField;
  private JTextField stateField;
  private JTextField addressField;
  private JTextField phoneField;
  private JTextField dobField;
  private JCheckBox useSuspectAddressBox;
  private JTextField reportZipField;
  private JTextField reportCityField;
  private JTextField reportStateField;
  private JTextField reportAddressField;
  private JLabel reportAddressLabel;
  private JLabel reportCityLabel;
  private JLabel reportStateLabel;
  private JLabel reportZipLabel;


  /**
   * buildLayout runs first so that every field exists in the panel before any text is set.
   */
  public SuspectInfoPanel(String name, SignatureMatch suspect, FileSignature suspectLoc){
    buildLayout();
    getReportNameField().setText(name);
    // With a null match the name, notes and hash fields stay empty.
    if (suspect!=null) setSuspectFields(suspect);
    // A null location means the suspect's location is used: the box is checked and the location
    // fields stay disabled.
    setReportFields(suspectLoc);
  }

  private void setReportFields(FileSignature suspectLoc) {
    if (suspectLoc == null){ // use suspect = location
      // The box is already checked by its getter, so this fires no change event and the fields
      // stay disabled.
      getUseSuspectAddressBox().setSelected(true);
    } else { // different from suspect = location
      // Unchecking a checked box fires a DESELECTED event, and the listener then enables the
      // location fields.
      getUseSuspectAddressBox().setSelected(false);
      getReportAddressField().setText(suspectLoc.getMd5String());
      getReportCityField().setText(suspectLoc.getSha1String());
      getReportStateField().setText(suspectLoc.getSha256String());
      getReportZipField().setText(suspectLoc.getCrc32String());
    }
  }

  /**
   * Parses the field text with the default locale's SHORT date format. The default text from
   * getReportDateField uses the same format, so untouched it parses back to midnight of the day
   * the field was created. Text that cannot be parsed gives the current time.
   */
  public Date getReportDate() {
    String dateString = getReportDateField().getText();
    Date result = null;
    try { result = DateFormat.getDateInstance(DateFormat.SHORT).parse(dateString); } catch (ParseException e){
      result = new Date(); // now
    }
    return result;
  }

  public String getReportName() {
    return getReportNameField().getText();
  }

  /**
   * A new SignatureMatch and FileSignature are built on each call from the field text; the dob
   * field is not used.
   */
  public SignatureMatch getSuspectMatch(){
    SignatureMatch result = new SignatureMatch();
    FileSignature location = new FileSignature();
    result.setDatabaseName(getNameField().getText());
    result.setMatchNote(getNotesArea().getText());
    location.setMd5String(getAddressField().getText());
    location.setSha1String(getCityField().getText());
    location.setSha256String(getStateField().getText());
    location.setCrc32String(getZipField().getText());
    location.setFuzzyHashString(getPhoneField().getText());
    result.setSignature(location);
    return result;
  }

  /**
   * Returns null while the box is checked, so a caller gets no separate location; otherwise the
   * four location fields are copied. The fuzzy hash is set to an empty string because this block
   * has no field for it.
   */
  public FileSignature getReportInfo(){
    FileSignature location = null;
    if (!getUseSuspectAddressBox().isSelected()){ // not the same location
      location = new FileSignature();
      location.setMd5String(getReportAddressField().getText());
      location.setSha1String(getReportCityField().getText());
      location.setSha256String(getReportStateField().getText());
      location.setCrc32String(getReportZipField().getText());
      location.setFuzzyHashString("");
    }
    return location;
  }

  private void setSuspectFields(SignatureMatch suspect) {
    getNameField().setText(suspect.getDatabaseName());
    getNotesArea().setText(suspect.getMatchNote());
    // When the match has no signature, the five hash fields keep their current text.
    if (suspect.getSignature() != null){
      getAddressField().setText(suspect.getSignature().getMd5String());
      getCityField().setText(suspect.getSignature().getSha1String());
      getStateField().setText(suspect.getSignature().getSha256String());
      getZipField().setText(suspect.getSignature().getCrc32String());
      getPhoneField().setText(suspect.getSignature().getFuzzyHashString());
    }
  }

  private void buildLayout(){
    // DLU = Dialog Layout Unit
    final String paneSize = "2dlu, 4dlu, right:pref, 2dlu, pref, 2dlu, right:pref, 2dlu, pref, 2dlu, right:pref, 2dlu, pref, 4dlu, 2dlu";
    // There are 28 rows. Content sits on even rows: 2 report separator, 4 report name and date, 6
    // info separator, 8 to 16 name, address, city/state/zip, phone and dob, 18 location separator,
    // 20 checkbox, 22 and 24 location fields, 26 notes separator and 28 the notes area.
    final String layoutDef = "2dlu, " +
        "pref, 4dlu, " + // separator
        "pref, 6dlu, " + // 1st line: labels, text fields
        "pref, 4dlu, " + // separator
        "pref, 2dlu, " + // 1st line: labels, text fields
        "pref, 2dlu, " + // 2nd line labels, text fields
        "pref, 2dlu, " + // 3rd line, labels, text fields
        "pref, 4dlu, " + // 4th line: label, text field
        "pref, 6dlu, " + // 5th line: label, text field
        "pref, 6dlu, " + // separator
        "pref, 2dlu, " + // 1st line: checkbox
        "pref, 2dlu, " + // 2nd line labels, text fields
        "pref, 6dlu, " + // 3rd line, labels, text fields
        "pref, 6dlu, " + // separator
        "pref";          // notes area

    FormLayout layout = new FormLayout(paneSize, layoutDef);
    CellConstraints cc = new CellConstraints();
    PanelBuilder pb = new PanelBuilder(layout);

    // xyw(2, y, 12) spans columns 2 to 13, so every separator runs the full width between the
    // outer gaps.
    pb.addSeparator(reportInfoText, cc.xyw(2, 2, 12));
    pb.add(new JLabel(reportNameText), cc.xy(3, 4));
    pb.add(getReportNameField(), cc.xyw(5, 4, 5));
    pb.add(new JLabel(reportDateText), cc.xy(11, 4));
    pb.add(getReportDateField(), cc.xy(13, 4));

    pb.addSeparator(infoText, cc.xyw(2, 6, 12));
    pb.add(new JLabel(nameText), cc.xy(3, 8));
    pb.add(getNameField(), cc.xyw(5, 8, 9));
    pb.add(new JLabel(addressText), cc.xy(3, 10));
    pb.add(getAddressField(), cc.xyw(5, 10, 9));
    pb.add(new JLabel(cityText), cc.xy(3, 12));
    pb.add(getCityField(), cc.xy(5, 12));
    pb.add(new JLabel(stateText), cc.xy(7, 12));
    pb.add(getStateField(), cc.xy(9, 12));
    pb.add(new JLabel(zipText), cc.xy(11, 12));
    pb.add(getZipField(), cc.xy(13, 12));
    pb.add(new JLabel(phoneText), cc.xy(3, 14));
    pb.add(getPhoneField(), cc.xy(5, 14));
    pb.add(new JLabel(dobText), cc.xy(3, 16));
    pb.add(getDobField(), cc.xy(5, 16));

    pb.addSeparator(locationText, cc.xyw(2, 18, 12));
    // Calling this getter first also creates the four location fields and labels through
    // setReportFieldsEnabled, so the later getters return those disabled instances.
    pb.add(getUseSuspectAddressBox(), cc.xyw(3, 20, 9));
    pb.add(getReportAddressLabel(), cc.xy(3, 22));
    pb.add(getReportAddressField(), cc.xyw(5, 22, 9));
    pb.add(getReportCityLabel(), cc.xy(3, 24));
    pb.add(getReportCityField(), cc.xy(5, 24));
    pb.add(getReportStateLabel(), cc.xy(7, 24));
    pb.add(getReportStateField(), cc.xy(9, 24));
    pb.add(getReportZipLabel(), cc.xy(11, 24));
    pb.add(getReportZipField(), cc.xy(13, 24));

    pb.addSeparator(notesText, cc.xyw(2, 26, 12));
    // No horizontal scrollbar is used; long notes wrap because line wrap is set on the area.
    pb.add(new JScrollPane(getNotesArea(),
          ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
          ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
          cc.xyw(5, 28, 9));

    add(pb.getPanel());
  }


  /** Returns reportDateField attribut valued via getReportDateField(). */
  private JTextField getReportDateField() {
    if (reportDateField == null) {
      // Defaults to today's date in the same SHORT format that getReportDate parses.
      reportDateField = new JTextField(DateFormat.getDateInstance(DateFormat.SHORT)
        .format(new Date()));
    }
    return reportDateField;
  }

  /** Returns reportNameField attribut valued via getReportNameField(). */
  private JTextField getReportNameField() {
    if (reportNameField == null) {
      reportNameField = new JTextField();
    }
    return reportNameField;
  }

  /** Returns phoneField attribut valued via getPhoneField(). */
  private JTextField getPhoneField() {
    if (phoneField == null) {
      phoneField = new JTextField();
    }
    return phoneField;
  }

  /** Returns reportAddressLabel attribut valued via getReportAddressLabel(). */
  private JLabel getReportAddressLabel() {
    if (reportAddressLabel == null) {
      reportAddressLabel = new JLabel(addressText);
    }
    return reportAddressLabel;
  }

  /** Returns reportCityLabel attribut valued via getReportCityLabel(). */
  private JLabel getReportCityLabel() {
    if (reportCityLabel == null) {
      reportCityLabel = new JLabel(cityText);
    }
    return reportCityLabel;
  }

  /** Returns reportStateLabel attribut valued via getReportStateLabel(). */
  private JLabel getReportStateLabel() {
    if (reportStateLabel == null) {
      reportStateLabel = new JLabel(stateText);
    }
    return reportStateLabel;
  }

  /** Returns reportZipLabel attribut valued via getReportZipLabel(). */
  private JLabel getReportZipLabel() {
    if (reportZipLabel == null) {
      reportZipLabel = new JLabel(zipText);
    }
    return reportZipLabel;
  }

  /** Returns notesArea attribut valued via getNotesArea(). */
  private JTextArea getNotesArea() {
    if (notesArea == null) {
      // 5 rows by 20 columns is only the preferred size; the scroll pane adds a vertical bar when
      // the text grows.
      notesArea = new JTextArea(5, 20);
      notesArea.setLineWrap(true);
    }
    return notesArea;
  }

  /** Returns useSuspectAddressBox attribut valued via getUseSuspectAddressBox(). */
  private JCheckBox getUseSuspectAddressBox() {
    if (useSuspectAddressBox == null) {
      useSuspectAddressBox = new JCheckBox(useSuspectAddressText);
      // Checked by default, meaning the suspect's location is used.
      useSuspectAddressBox.setSelected(true);
      // The listener is not registered yet, so the checked state above fires no handler, and the
      // location fields are disabled directly to match it.
      setReportFieldsEnabled(false);
      useSuspectAddressBox.addItemListener(new ItemListener (){
        public void itemStateChanged(ItemEvent e) {
          // Only events whose source is this checkbox are handled.
          if (e.getItemSelectable() == useSuspectAddressBox){
            // The location fields are enabled exactly when the box is unchecked.
            setReportFieldsEnabled(e.getStateChange() == ItemEvent.DESELECTED);
          }
        }});
    }
    return useSuspectAddressBox;
  }

  /**
   * Labels are switched with their fields so the whole location block looks active or inactive
   * together.
   */
  private void setReportFieldsEnabled(boolean b) {
    getReportAddressField().setEnabled(b);
    getReportCityField().setEnabled(b);
    getReportStateField().setEnabled(b);
    getReportZipField().setEnabled(b);
    getReportAddressLabel().setEnabled(b);
    getReportCityLabel().setEnabled(b);
    getReportStateLabel().setEnabled(b);
    getReportZipLabel().setEnabled(b);
  }

  /** Returns reportZipField attribut valued via getReportZipField(). */
  private JTextField getReportZipField() {
    if (reportZipField == null) {
      // The numbers are column-count size hints: 8 for the zip fields, 10 for state and 15 for
      // city.
      reportZipField = new JTextField(8);
    }
    return reportZipField;
  }

  /** Returns reportStateField attribut valued via getReportStateField(). */
  private JTextField getReportStateField() {
    if (reportStateField == null) {
      reportStateField = new JTextField(10);
    }
    return reportStateField;
  }

  /** Returns reportCityField attribut valued via getReportCityField(). */
  private JTextField getReportCityField() {
    if (reportCityField == null) {
      reportCityField = new JTextField(15);
    }
    return reportCityField;
  }

  /** Returns reportAddressField attribut valued via getReportAddressField(). */
  private JTextField getReportAddressField() {
    if (reportAddressField == null) {
      reportAddressField = new JTextField();
    }
    return reportAddressField;
  }

  /** Returns dobField attribut valued via getDobField(). */
  private JTextField getDobField() {
    if (dobField == null) {
      dobField = new JTextField();
    }
    return dobField;
  }

  /** Returns zipField attribut valued via getZipField(). */
  private JTextField getZipField() {
    if (zipField == null) {
      zipField = new JTextField(8);
    }
    return zipField;
  }

  /** Returns stateField attribut valued via getStateField(). */
  private JTextField getStateField() {
    if (stateField == null) {
      stateField = new JTextField(10);
    }
    return stateField;
  }

  /** Returns cityField attribut valued via getCityField(). */
  private JTextField getCityField() {
    if (cityField == null) {
      cityField = new JTextField(15);
    }
    return cityField;
  }

  /** Returns addressField attribut valued via getAddressField(). */
  private JTextField getAddressField() {
    if (addressField == null) {
      addressField = new JTextField();
    }
    return addressField;
  }

  /** Returns nameField attribut valued via getNameField(). */
  private JTextField getNameField() {
    if (nameField == null) {
      nameField = new JTextField();
    }
    return nameField;
  }

  /**
   * Shows an empty panel on its own. Closing the dialog disposes it.
   */
  public static void main(String[] args){
    // All nulls: no match fields are filled and the location box stays checked with its fields
    // disabled.
    SuspectInfoPanel panel = new SuspectInfoPanel(null, null, null);
    JDialog d = new JDialog();
    d.getContentPane().add(panel);
    d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    d.pack();
    d.setLocationRelativeTo(null);
    d.setVisible(true);
  }
}
