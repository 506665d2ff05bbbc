/*
 * Management interface for a priority pool, with read-only counters and state plus operations to
 * switch logging and a wakeup operation. PriorityPoolStatus implements it.
 */
package com.tortelix.jmx.prioritypool;

public interface PriorityPoolStatusMBean
{
  public long getTotalHighPriorityMsgsProcessed();

  public long getTotalLowPriorityMsgsProcessed();
  
  public int getCurrentHighPriorityMsgs();
  
  public int getCurrentLowPriorityMsgs();
  
  public int getMaxItemsOnQueue();
  
  public int getPoolSize();
  
  public boolean isLoggingOn();
  
  public boolean isSuspended();
  
  public String getVersionString();
  
  public void turnOnLogging();
  
  public void turnOffLogging();
  
  public void wakeup();
}
