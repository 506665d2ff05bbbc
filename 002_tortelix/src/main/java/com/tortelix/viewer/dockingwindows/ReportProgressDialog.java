package com.tortelix.viewer.dockingwindows;

import com.tortelix.common.ResourcesSingleton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.apache.commons.resources.Messages;

/**
 * A dialog shown while a report is being generated.
 */
public class ReportProgressDialog extends JDialog implements PropertyChangeListener {

  /**
   * This must stay declared above the static text fields, since static initializers run in source
   * order and those fields read it.
   */
  private static Messages messages = ResourcesSingleton
      .getResources("com.tortelix.viewer.resources.clientViewer", true);

  /** The cancel button text. */
  private static final String cancelText = messages
      .getMessage("button.text.cancel");

  /** The dialog title. */
  private static final String titleText = messages
      .getMessage("DockingWindowsFrame.prompt.report.generating");

  /** The cancel button. */
  private JButton cancelButton;

  /**
   * Instantiates a new report progress dialog.
   *
   * @param reportName
   *          the report name
   */
  public ReportProgressDialog(final String reportName) {
    this.setTitle(titleText);
    this.getContentPane().setLayout(new BorderLayout());
    // The report name is passed as the message argument, so it is substituted into the localized
    // prompt.
    this.getContentPane().add(
        new JLabel(messages
            .getMessage("ReportGeneratorProgress.prompt.report", reportName)),
        BorderLayout.NORTH);
    this.getContentPane().add(getProgressBar(), BorderLayout.CENTER);
    this.getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
  }

  /**
   * Creates the button panel.
   *
   * @return the button panel
   */
  private JPanel createButtonPanel() {
    // A right-aligned flow layout keeps the cancel button at its preferred size on the trailing
    // side.
    JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    p.add(getCancelButton());
    return p;
  }

  /**
   * Gets the cancel button.
   *
   * @return the cancel button
   */
  private JButton getCancelButton() {
    // The button is created once, so repeated calls return the same instance with a single
    // listener attached.
    if (cancelButton == null) {
      cancelButton = new JButton(cancelText);
      cancelButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent event) {
        }

      });
    }

    return cancelButton;
  }

  /**
   * Gets the progress bar.
   *
   * @return the progress bar
   */
  private JProgressBar getProgressBar() {
    return null;
  }

  public void propertyChange(PropertyChangeEvent event) {
  }

}
