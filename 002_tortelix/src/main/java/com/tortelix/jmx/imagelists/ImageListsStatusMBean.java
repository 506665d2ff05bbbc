/*
 * Read-only JMX view of image counts per classification category.
 */
package com.tortelix.jmx.imagelists;

public interface ImageListsStatusMBean
{
  public int getTotalSafeImages();

  public int getTotalSexualImages();

  public int getTotalChildPornImages();

  public int getTotalUnknownImages();
}
