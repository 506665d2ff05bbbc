/*
 * Keeps named beans in a map and registers or unregisters every stored bean with JMX through
 * SRJMXHelper when a JmxToggleEvent arrives from the event bus. The one shared instance subscribes
 * to "RegisterJMXEvent" when it is first created. Only beans added through register before the
 * toggle event are included in that pass.
 */
package com.tortelix.jmx;

import com.tortelix.eventbus.EventBus;
import com.tortelix.eventbus.EventListener;
import com.tortelix.events.AppEvent;
import com.tortelix.jmx.events.JmxToggleEvent;

import java.util.HashMap;

/**
 * This is a singleton class that manages other Mbeans. Other JMX beans get registered and are
 * registered or unregistered as a whole when a register JMX event arrives.
 *
 */
public class JMXManager implements EventListener
{
  /**
   * Keyed by name, so registering a second bean under an existing name replaces the first. The
   * name also becomes the JMX object name used by SRJMXHelper.
   */
  private HashMap<String, MBeanContext> mbeanRegistry = new HashMap<String, MBeanContext>();
  private static JMXManager manager;

  private JMXManager()
  {
    EventBus.getInstance().subscribe("RegisterJMXEvent", this);
  }

  public static final JMXManager getInstance()
  {
    // Creates the instance on the first call, and that construction also subscribes it to the
    // event bus.
    if (manager == null)
    {
      manager = new JMXManager();
    }

    return manager;
  }

  public void register(SRMBean bean, String name)
  {
    mbeanRegistry.put(name, new MBeanContext(name, bean));
  }

  private void registerAll()
  {
    for (MBeanContext context : mbeanRegistry.values())
    {
      SRJMXHelper.registerMBean(context.getMBean(), context.fullName);
    }
  }

  private void unregisterAll()
  {
    for (MBeanContext context : mbeanRegistry.values())
    {
      SRJMXHelper.unregisterMBean(context.fullName);

    }
  }

  public void processEvent(AppEvent event)
  {
    // Events of any other type that arrive under the subscription are ignored.
    if (event instanceof JmxToggleEvent)
    {
      if (((JmxToggleEvent) event).isRegister())
      {
        registerAll();
      }
      else
      {
        unregisterAll();
      }
    }
  }

  /**
   * Pairs a bean with the name used both as its map key and as its JMX registration name.
   */
  public class MBeanContext
  {
    private SRMBean mBean;
    private String fullName;

    public MBeanContext(String fullName, SRMBean mBean)
    {
      setMBean(mBean);
      setFullName(fullName);
    }

    public SRMBean getMBean()
    {
      return mBean;
    }

    public void setMBean(SRMBean mBean)
    {
      this.mBean = mBean;
    }

    public String getFullName()
    {
      return fullName;
    }

    public void setFullName(String fullName)
    {
      this.fullName = fullName;
    }
  }

}
