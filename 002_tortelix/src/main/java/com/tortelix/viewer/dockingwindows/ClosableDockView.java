package com.tortelix.viewer.dockingwindows;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

import net.infonode.docking.View;

import com.tortelix.viewer.actions2.ViewToggleAction;

/**
 * A {@link View} whose close button can be disabled.
 */
public class ClosableDockView
    extends View
{
  /** the report model for this {@link View}, created on first use. */
  private ViewToggleAction reportModel;

  /** the menu item associated with this view, can be null. */
  private JCheckBoxMenuItem menuItem;

  /**
   * Instantiates a new closable dock view.
   *
   * @param title string containing the tab title.
   * @param icon the tab icon.
   * @param component the component to be housed beneath this new View.
   * @param closable true keeps closing enabled, false disables closing.
   */
  public ClosableDockView(final String title, final Icon icon,
                          final Component component, final boolean closable)
  {
    super(title, icon, component);

    // Closing stays enabled by default, so only a false flag touches the inherited window
    // properties.
    if (!closable)
    {
      getWindowProperties().setCloseEnabled(false);
    }
  }

  public ViewToggleAction getReportModel()
  {
    // Built on first call and cached, so every caller shares one action; it is given the title
    // current at that first call.
    if (reportModel == null)
    {
      reportModel = new ViewToggleAction(getTitle(), this);
    }
    return reportModel;
  }

  /**
   * Sets the menu item.
   * @param menuItem the new menu item
   */
  public void setMenuItem(final JCheckBoxMenuItem menuItem) {
    this.menuItem = menuItem;
  }

  /**
   * Gets the menu item.
   *
   * @return the menu item
   */
  public JCheckBoxMenuItem getMenuItem() {
    return menuItem;
  }

  @Override
  public String toString()
  {
    // The title is returned so the view reads by name wherever it is shown through toString.
    return getTitle();
  }
 
}
