package com.tortelix.viewer.dockingwindows;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A panel which wraps a single toolbar in a leading-aligned flow layout.
 */
public class WrappedPanel extends JPanel {

  /** The child. */
  private ScanDirectorySelectionToolbar child;

  /**
   * Instantiates a new wrapped panel.
   *
   * @param child the child
   */
  public WrappedPanel(final ScanDirectorySelectionToolbar child) {
      // The field is set before the toolbar is added, so getChild already matches what the panel
      // holds.
      this.setChild(child);
      // A leading flow layout keeps the toolbar at its preferred size at the start edge instead of
      // stretching it.
      this.setLayout(new FlowLayout(FlowLayout.LEADING));
      this.add(child);
  }

  /**
   * Gets the child.
   *
   * @return the child
   */
  public ScanDirectorySelectionToolbar getChild() {
    return child;
  }

  /**
   * Sets the child.
   *
   * @param child the new child
   */
  public void setChild(final ScanDirectorySelectionToolbar child) {
    // Only the field is replaced; the component added in the constructor stays in the panel.
    this.child = child;
  }
}
