package com.tortelix.jmx.prioritypool;

import com.tortelix.common.X;
import com.tortelix.jmx.SRMBean;

/**
 * Each getter reads the pool on every call, so JMX clients see live values rather than a copy
 * taken at construction.
 */
public class PriorityPoolStatus implements PriorityPoolStatusMBean, SRMBean
{
  private X pool;

  public PriorityPoolStatus(X pool)
  {
    this.pool = pool;
  }

  public int getMaxItemsOnQueue()
  {
    return pool.S();
  }

  public int getPoolSize()
  {
    return pool.U();
  }

  /**
   * Kept to satisfy the MBean interface; calling it leaves the pool untouched.
   */
  public void wakeup()
  {
    // intentionally does nothing
  }

  public long getTotalHighPriorityMsgsProcessed()
  {

    return pool.K();
  }

  public long getTotalLowPriorityMsgsProcessed()
  {
    return pool.F();
  }
  
  public boolean isLoggingOn()
  {
    return pool.P();
  }
  
  public void turnOffLogging()
  {
    pool.R();
  }
  
  public void turnOnLogging()
  {
    pool.L();
  }
  
  public boolean isSuspended()
  {
    return pool.T();
  }

  public int getCurrentHighPriorityMsgs()
  {
    return pool.C();
  }
  
  public int getCurrentLowPriorityMsgs()
  {
    return pool.I();
  }
  
  public String getVersionString()
  {
    return pool.E();
  }
}
