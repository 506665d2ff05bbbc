/*
 * Presents a ReportSpecification as a form of check boxes under two separator headings, with an
 * optional third heading holding a thumbnail box. applyOptions, and loadSpecification through it,
 * copy a specification's flags onto the boxes. getSpecification builds a new specification from
 * the boxes' current state on each call. The boxes are created lazily by their getters, so the
 * layout and the copy methods share the same instances, and extendedOptions decides whether
 * buildLayout adds the extra box.
 */
package com.tortelix.viewer.report;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.tortelix.common.ResourcesSingleton;
import com.tortelix.viewer.report.model.ReportSpecification;

import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.apache.commons.resources.Messages;

public class ReportSpecificationPanel extends AbstractSpecificationPanel {

  private static Messages resources = 
    ResourcesSingleton.getResources(
        "com.tortelix.viewer.resources.clientViewer",
        true);

  private static final String submissionsLabel = 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.submissions");
  private static final String summaryLabel= 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.summary");
  private static final String computerInfoLabel= 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.computerInfo");
  private static final String indecentLabel = 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.indecent");
  private static final String sexualLabel = 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.sexual");
  private static final String cautionLabel = 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.caution");
  private static final String childPornLabel = 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.childPorn");
  private static final String printThumbnailsLabel = 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.printThumbnails");
  private static final String miscLabel = 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.misc");
  private static final String detailsLabel = 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.details");
  private static final String summariesLabel = 
    resources.getMessage(
     "ReportSpecificationPanel.label.text.summaries");
  
  // The report content options
  private JCheckBox childPornBox;
  private JCheckBox indecentBox;
  private JCheckBox sexualBox;
  private JCheckBox cautionBox;
  private JCheckBox computerInfoBox;
  private JCheckBox summaryBox;
  private JCheckBox submissionsBox;
  private JCheckBox printThumbnailsBox;
  /**
   * Read by buildLayout to decide whether the thumbnail separator and box are added.
   */
  private boolean extendedOptions;  // Indicates whether to show the extra options
  
  /**
   * Same as passing false: the thumbnail option is not laid out.
   */
  public ReportSpecificationPanel(ReportSpecification spec) {
    this(spec, false);
  }
  
  public ReportSpecificationPanel(ReportSpecification spec, 
    boolean extendedOptions) 
  {
    super(spec);
    this.extendedOptions = extendedOptions;
  }

  @Override
  protected void buildLayout() {
      // Columns 2 and 4 hold the boxes and share the extra width. The 25 rows alternate gaps with
      // pref rows, so components sit on even rows 2 to 24, and the wider 4dlu gaps are rows 11 and
      // 17. Rows 8 and 10 get no components.
      FormLayout layout = new FormLayout(
          "2dlu, pref:grow, 2dlu, pref:grow, 2dlu", 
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
          "2dlu, pref," +
          "2dlu, pref," +
          "2dlu");
      PanelBuilder builder = new PanelBuilder(layout);
      CellConstraints cc = new CellConstraints();
      
      // Separators span columns 2 to 4, the full width between the outer gaps.
      builder.addSeparator(summariesLabel,
          cc.xyw(2, 2, 3));
      
      builder.add(
          getComputerInfoBox(),
          cc.xy(2, 4));
      builder.add(
          getSubmissionsBox(), 
          cc.xy(4, 4));
      builder.add(
          getSummaryBox(),
          cc.xy(2, 6));

      builder.addSeparator(detailsLabel,
          cc.xyw(2, 12, 3));
      builder.add(
          getCautionBox(),
          cc.xy(2, 14));
      builder.add(
          getIndecentBox(),
          cc.xy(2, 16));
      builder.add(
          getSexualBox(),
          cc.xy(2, 18));
      builder.add(
          getChildPornBox(),
          cc.xy(2, 20));
      
      // Only an extended panel gets the third separator and the thumbnail box, on rows 22 and 24.
      if (extendedOptions) {
        builder.addSeparator(miscLabel, cc.xyw(2, 22, 3));
        builder.add(
            getPrintThumbnailsBox(),
            cc.xy(2, 24));
      }
      
      add(builder.getPanel());    
      if (getSpecification() != null) {
        applyOptions(getSpecification());
      }
  }

  
  /**
   * Flag-to-box pairing, kept the same in getSpecification: system to computerInfoBox, suspect to
   * submissionsBox, location to summaryBox, results to indecentBox, sexual results to sexualBox,
   * child results to cautionBox, indecent to childPornBox, scan result to printThumbnailsBox.
   */
  private void applyOptions(ReportSpecification spec) {
    getComputerInfoBox().setSelected(spec.getIncludeSystem());
    getSubmissionsBox().setSelected(spec.getIncludeSuspect());
    getSummaryBox().setSelected(spec.getIncludeLocation());
    getIndecentBox().setSelected(spec.getIncludeResults());
    getSexualBox().setSelected(spec.getIncludeSexualResults());
    getCautionBox().setSelected(spec.getIncludeChildResults());
    getChildPornBox().setSelected(spec.getIncludeIndecent());
    // The thumbnail box is set only while it reports itself visible.
    if (getPrintThumbnailsBox().isVisible()) { 
      getPrintThumbnailsBox().setSelected(
        spec.getIncludeScanResult());
    }
  }

  @Override
  public void loadSpecification(ReportSpecification spec) {
    if (spec != null) {
      applyOptions(spec);
    }
  }

  @Override
  public ReportSpecification getSpecification() {
    ReportSpecification spec = new ReportSpecification();
    spec.setIncludeSystem(getComputerInfoBox().isSelected());
    spec.setIncludeSuspect(getSubmissionsBox().isSelected());
    spec.setIncludeLocation(getSummaryBox().isSelected());
    spec.setIncludeResults(getIndecentBox().isSelected());
    spec.setIncludeSexualResults(getSexualBox().isSelected());
    spec.setIncludeChildResults(getCautionBox().isSelected());
    spec.setIncludeIndecent(getChildPornBox().isSelected());
    if (getPrintThumbnailsBox().isVisible()) {
      spec.setIncludeScanResult(getPrintThumbnailsBox().isSelected());
      spec.setIncludeSpec(getPrintThumbnailsBox().isSelected());
    }
    return spec;
  }
  
  /**
   * Each box is made on its first request and returned unchanged afterwards, so the layout and the
   * copy methods work on one instance per option.
   */
  private JCheckBox getPrintThumbnailsBox() {
    if (printThumbnailsBox == null) {
      this.printThumbnailsBox = 
        new JCheckBox(printThumbnailsLabel);
     }
    
    return printThumbnailsBox;
  }



  private JCheckBox getChildPornBox() {
    if (childPornBox == null) {
      this.childPornBox = 
        new JCheckBox(childPornLabel);
    }
    
    return childPornBox;
  }

  private JCheckBox getIndecentBox() {
    if (indecentBox == null) {
      this.indecentBox = 
        new JCheckBox(indecentLabel);
    }
    
    return indecentBox;
  }

  private JCheckBox getSexualBox() {
    if (sexualBox == null) {
      this.sexualBox = 
        new JCheckBox(sexualLabel);
    }
    
    return sexualBox;
  }

  private JCheckBox getCautionBox() {
    if (cautionBox == null) {
      this.cautionBox = 
        new JCheckBox(cautionLabel);
    }
    
    return cautionBox;
  }


  private JCheckBox getComputerInfoBox() {
    if (computerInfoBox == null) {
      this.computerInfoBox = new JCheckBox(computerInfoLabel);
    }
    
    return computerInfoBox;
  }


  private JCheckBox getSummaryBox() {
    if (summaryBox == null) {
      this.summaryBox = 
        new JCheckBox(summaryLabel);
    }
    
    return summaryBox;
  }


  private JCheckBox getSubmissionsBox() {
    if (submissionsBox == null) {
      submissionsBox =
        new JCheckBox(submissionsLabel);
    }
    
    return submissionsBox;
  }

  /**
   * Standalone preview: shows a non-extended panel with a null specification in a dialog that is
   * disposed on close.
   */
  public static void main(String[] args) {
    ReportSpecificationPanel panel = new ReportSpecificationPanel(null);
    JDialog dlog = new JDialog();
    dlog.getContentPane().add(panel);
    dlog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dlog.setLocationRelativeTo(null);
    dlog.pack();
    dlog.setVisible(true);
  }
}
