package com.tortelix.viewer.dockingwindows;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A dock view with an additional large icon and optional cancellable content.
 */
public class IconedDockView
    extends DockingWindowInfo
{
  /** The large icon. */
  private Icon largeIcon;

  /** The cancellable content. */
  private Cancellable content;

  /**
   * Instantiates a new iconed dock view.
   *
   * @param id the id
   * @param title the title
   * @param component the component
   * @param tabIcon the tab icon
   * @param largeIcon the large icon
   */
  public IconedDockView(int id, String title, Component component,
                        Icon tabIcon, Icon largeIcon)
  {
    super(id, title, tabIcon, component);

    // Only a component that implements Cancellable becomes the content; otherwise content stays
    // null, so callers of getContent must allow for null.
    if (component instanceof Cancellable)
    {
      setContent((Cancellable) component);
    }

    // The large icon is kept only here and is not handed to the base view, so it never appears on
    // the tab.
    setLargeIcon(largeIcon);
  }

  /**
   * Gets the large icon.
   *
   * @return the large icon
   */
  public Icon getLargeIcon()
  {
    return largeIcon;
  }

  /**
   * Sets the large icon.
   *
   * @param largeIcon the new large icon
   */
  public void setLargeIcon(Icon largeIcon)
  {
    this.largeIcon = largeIcon;
  }

  /**
   * Gets the content.
   *
   * @return the content
   */
  public Cancellable getContent()
  {
    return content;
  }

  /**
   * Sets the content.
   *
   * @param cancellable the new content
   */
  public void setContent(final Cancellable cancellable)
  {
    this.content = cancellable;
  }

  /**
   * Sets the tab icon.
   *
   * @param tabIcon the new tab icon
   */
  public void setTabIcon(final Icon tabIcon)
  {
    // The tab icon is held by the base class as the dock icon; this setter and getBaseIcon both
    // work on that one value.
    setIcon(tabIcon);
  }

  /**
   * Gets the base icon.
   *
   * @return the base icon
   */
  public Icon getBaseIcon()
  {
    return getIcon();
  }
}
