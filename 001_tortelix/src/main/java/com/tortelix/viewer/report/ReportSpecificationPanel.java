/*
 * Builds a form of checkboxes in two separated groups, plus a third group with one more box when
 * optional is true, and converts between the box states and a FlagSet. At construction
 * applyOptions copies FlagSet properties into the boxes; getOptions reads the boxes back into a
 * new FlagSet using the same pairing, so the two methods must be changed together. Each box is
 * paired with a FlagSet property of a different name, for example the computer info box with
 * followLinks and the submissions box with includeHidden.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourceLoader;
import com.tortelix.viewer.model.FlagSet;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.commons.resources.Messages;

/**
 * Collects information from the user about what content they want in
 * their TorteLix report.
 *
 */
@SuppressWarnings("serial")
public class ReportSpecificationPanel extends JPanel
{
  /**
   * Loaded once per class; the checkbox and separator labels below are looked up from it at class
   * initialisation.
   */
  private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true);
  private static final String submissionsLabel = messages.getMessage("ReportSpecificationPanel.label.text.submissions");
  private static final String summaryLabel = messages.getMessage("ReportSpecificationPanel.label.text.summary");
  private static final String computerInfoLabel = messages.getMessage("ReportSpecificationPanel.label.text.computerInfo");
  private static final String sexualLabel = messages.getMessage("ReportSpecificationPanel.label.text.sexual");
  private static final String childPornLabel = messages.getMessage("ReportSpecificationPanel.label.text.childPorn");
  private static final String printThumbnailsLabel = messages.getMessage("ReportSpecificationPanel.label.text.printThumbnails");
  private static final String miscLabel = messages.getMessage("ReportSpecificationPanel.label.text.misc");
  private static final String detailsLabel = messages.getMessage("ReportSpecificationPanel.label.text.details");
  private static final String summariesLabel = messages.getMessage("ReportSpecificationPanel.label.text.summaries");

  /**
   * Each box is created on first use by its getter, so the layout and the option methods share the
   * same instances.
   */
  private JCheckBox childPornBox;
  private JCheckBox sexualBox;
  private JCheckBox computerInfoBox;
  private JCheckBox summaryBox;
  private JCheckBox submissionsBox;
  private JCheckBox printThumbnailsBox;

  /**
   * Builds the panel without the optional group.
   */
  public ReportSpecificationPanel(FlagSet options){
    this(options, false);
  }

  public ReportSpecificationPanel(FlagSet options, boolean optional){
    // Column 1, 3 and 5 are gaps and columns 2 and 4 hold content and grow. There are 21 rows:
    // gaps on odd rows and content rows on even rows 2 to 20. Rows 8 and 10 are declared but
    // nothing is placed in them, and rows 18 and 20 stay empty when optional is false.
    FormLayout layout = new FormLayout(
      "2dlu, pref:grow, 2dlu, pref:grow, 2dlu", // columns
      "2dlu, pref," +
      "2dlu, pref," +
      "2dlu, pref," +
      "2dlu, pref," +
      "2dlu, pref," +
      "4dlu, pref," +
      "2dlu, pref," +
      "2dlu, pref," +
      "4dlu, pref," +
      "2dlu, pref," +
      "2dlu");

    PanelBuilder builder = new PanelBuilder(layout);
    CellConstraints cc = new CellConstraints();

    // xyw(2, y, 3) spans columns 2 through 4, so each separator covers both content columns.
    builder.addSeparator(summariesLabel, cc.xyw(2, 2, 3));
    builder.add(getComputerInfoBox(), cc.xy(2, 4));
    builder.add(getSubmissionsBox(), cc.xy(4, 4));
    builder.add(getSummaryBox(), cc.xy(2, 6));
    builder.addSeparator(detailsLabel, cc.xyw(2, 12, 3));
    builder.add(getSexualBox(), cc.xy(2, 14));
    builder.add(getChildPornBox(), cc.xy(2, 16));
    // When false, the print thumbnails box is never added to the layout.
    if (optional){
      builder.addSeparator(miscLabel, cc.xyw(2, 18, 3));
      builder.add(getPrintThumbnailsBox(), cc.xy(2, 20));
    }
    add(builder.getPanel());
    // A null FlagSet leaves every box in its default unchecked state.
    if (options != null){
      applyOptions(options);
    }
  }

  /** Initializes the GUI components from a FlagSet object */
  private void applyOptions(FlagSet options) {
    // Pairing used here: computer info to followLinks, submissions to includeHidden, summary to
    // includeSystem, sexual box to useThumbnails, child porn box to skipEmpty and print thumbnails
    // box to dryRun.
    getComputerInfoBox().setSelected(options.getFollowLinks());
    getSubmissionsBox().setSelected(options.getIncludeHidden());
    getSummaryBox().setSelected(options.getIncludeSystem());
    getSexualBox().setSelected(options.getUseThumbnails());
    getChildPornBox().setSelected(options.getSkipEmpty());
    if (getPrintThumbnailsBox().isVisible()){ // optional thumbnails
      getPrintThumbnailsBox().setSelected(options.getDryRun());
    }
  }

  /** Reads options from GUI components and collects them in a new FlagSet object */
  public FlagSet getOptions(){
    // A new FlagSet is built on each call; dryRun is set only when the guard below holds,
    // otherwise it keeps the FlagSet default.
    FlagSet options = new FlagSet();
    options.setFollowLinks(getComputerInfoBox().isSelected());
    options.setIncludeHidden(getSubmissionsBox().isSelected());
    options.setIncludeSystem(getSummaryBox().isSelected());

    options.setUseThumbnails(getSexualBox().isSelected());
    options.setSkipEmpty(getChildPornBox().isSelected());
    if (getPrintThumbnailsBox().isVisible()){ // optional thumbnails
      options.setDryRun(getPrintThumbnailsBox().isSelected());
    }
    return options;
  }

  /** Returns printThumbnailsBox attribut valued via getPrintThumbnailsBox(). */
  private JCheckBox getPrintThumbnailsBox() {
    if (printThumbnailsBox == null) {
      printThumbnailsBox = new JCheckBox(printThumbnailsLabel);
    }
    return printThumbnailsBox;
  }

  /** Returns childPornBox attribut valued via getChildPornBox(). */
  private JCheckBox getChildPornBox() {
    if (childPornBox == null) {
      childPornBox = new JCheckBox(childPornLabel);
    }
    return childPornBox;
  }

  /** Returns sexualBox attribut valued via getSexualBox(). */
  private JCheckBox getSexualBox() {
    if (sexualBox == null) {
      sexualBox = new JCheckBox(sexualLabel);
    }
    return sexualBox;
  }

  /** Returns computerInfoBox attribut valued via getComputerInfoBox(). */
  private JCheckBox getComputerInfoBox() {
    if (computerInfoBox == null) {
      computerInfoBox = new JCheckBox(computerInfoLabel);
    }
    return computerInfoBox;
  }

  /** Returns summaryBox attribut valued via getSummaryBox(). */
  private JCheckBox getSummaryBox() {
    if (summaryBox == null) {
      summaryBox = new JCheckBox(summaryLabel);
    }
    return summaryBox;
  }

  /** Returns submissionsBox attribut valued via getSubmissionsBox(). */
  private JCheckBox getSubmissionsBox() {
    if (submissionsBox == null) {
      submissionsBox = new JCheckBox(submissionsLabel);
    }
    return submissionsBox;
  }

  /**
   * Shows the panel on its own with no options. Closing the dialog disposes it.
   */
  public static void main(String[] args) {
    // Null options leave all boxes unchecked, and the one-argument constructor leaves out the
    // optional group.
    ReportSpecificationPanel panel = new ReportSpecificationPanel(null);
    JDialog d = new JDialog();
    d.getContentPane().add(panel);
    d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    d.setLocationRelativeTo(null);
    d.pack();
    d.setVisible(true);
  }

}
