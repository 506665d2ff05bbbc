/*
 * Exposes the four image-list counts of an ImageListManager as JMX attributes. Each getter asks
 * the manager for its list and returns the list's size.
 */
package com.tortelix.jmx.imagelists;

import com.tortelix.jmx.SRMBean;
import com.tortelix.viewer.ImageListManager;

/**
 * Reads the image lists on every call, so JMX clients see live counts.
 */
public class ImageListsStatus implements ImageListsStatusMBean, SRMBean
{
  private ImageListManager lists;

  public ImageListsStatus(ImageListManager lists)
  {
    this.lists = lists;
  }

  public int getTotalSafeImages()
  {
    return lists.getSafeImages().size();
  }

  public int getTotalSexualImages()
  {
    // The sexual count comes from getIndecentImages and the child count from getChildImages.
    return lists.getIndecentImages().size();
  }

  public int getTotalChildPornImages()
  {
    return lists.getChildImages().size();
  }

  public int getTotalUnknownImages()
  {
    return lists.getUnknownImages().size();
  }
}
