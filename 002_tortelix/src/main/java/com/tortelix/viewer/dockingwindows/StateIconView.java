package com.tortelix.viewer.dockingwindows;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Define a tab icon to represent what state it's icon should take on.  In this case
 * the View can tell us which state we should be displaying.
 */
public class StateIconView
    extends ClosableDockView
{

  /** The active icon. */
  protected Icon activeIcon;

  /** The inactive icon. */
  protected Icon inactiveIcon;

  /** The state source. */
  protected Cancellable stateSource;

  /**
   * Instantiates a new state icon view.
   *
   * @param title string containing the tab title.
   * @param activeIcon the icon shown while the state source is cancelled.
   * @param inactiveIcon the icon shown otherwise.
   * @param component the component that this window will manage/display.
   * @param stateSource the Cancellable source interface use to find our state.
   * @param closable true if this View should provide a close button.
   */
  public StateIconView(final String title, final Icon activeIcon,
                       final Icon inactiveIcon, final Component component,
                       final Cancellable stateSource, final boolean closable)
  {
    // The view starts with the inactive icon, which is what updateIcon picks when the source is
    // null or not cancelled.
    super(title, inactiveIcon, component, closable);
    this.activeIcon = activeIcon;
    this.inactiveIcon = inactiveIcon;
    this.stateSource = stateSource;
  }

  /**
   * An update state to tell this View to refresh it's icon.
   */
  public void updateIcon()
  {
    Icon nextIcon = inactiveIcon;

    // With no state source the inactive icon is always chosen; the active icon appears only while
    // the source reports cancelled.
    if (stateSource != null && stateSource.isCancelled())
    {
      nextIcon = activeIcon;
    }

    // The icon changes only when updateIcon is called, because this class does not watch the state
    // source itself.
    this.getViewProperties().setIcon(nextIcon);
  }
}
