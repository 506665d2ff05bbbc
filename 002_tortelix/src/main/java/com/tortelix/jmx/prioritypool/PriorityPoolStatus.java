/*
 * Exposes a PriorityPool to JMX by forwarding each interface call to the wrapped pool. These calls
 * cover queue sizes, processed and current message counts, the logging switch, suspend state and
 * version. As an SRMBean it can be handed to JMXManager for registration.
 */
package com.tortelix.jmx.prioritypool;

import com.tortelix.common.PriorityPool;
import com.tortelix.jmx.SRMBean;

public class PriorityPoolStatus implements PriorityPoolStatusMBean, SRMBean
{
  private PriorityPool pool;

  /**
   * The pool must not be null, because every method except wakeup dereferences it.
   */
  public PriorityPoolStatus(PriorityPool pool)
  {
    this.pool = pool;
  }

  public int getMaxItemsOnQueue()
  {
    return pool.getMaxItemsOnQueue();
  }

  public int getPoolSize()
  {
    return pool.getPoolSize();
  }

  public void wakeup()
  {
    // intentionally does nothing
  }

  public long getTotalHighPriorityMsgsProcessed()
  {

    return pool.getTotalHighPriorityMsgsProcessed();
  }

  public long getTotalLowPriorityMsgsProcessed()
  {
    return pool.getTotalLowPriorityMsgsProcessed();
  }
  
  public boolean isLoggingOn()
  {
    return pool.isLoggingOn();
  }
  
  public void turnOffLogging()
  {
    pool.turnOffLogging();
  }
  
  public void turnOnLogging()
  {
    pool.turnOnLogging();
  }
  
  public boolean isSuspended()
  {
    return pool.isSuspended();
  }

  public int getCurrentHighPriorityMsgs()
  {
    return pool.getCurrentHighPriorityMsgs();
  }
  
  public int getCurrentLowPriorityMsgs()
  {
    return pool.getCurrentLowPriorityMsgs();
  }
  
  public String getVersionString()
  {
    return pool.getVersionString();
  }
}
