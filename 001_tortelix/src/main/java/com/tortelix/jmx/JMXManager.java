/*
 * Keeps a name-to-bean map of management beans. When an event of the jmx C.A type arrives, it
 * registers every recorded bean through SRJMXHelper if that event's È() is true, and unregisters
 * them all otherwise. Calling register only records a bean; nothing reaches the helper until such
 * an event is processed.
 */
package com.tortelix.jmx;

import com.tortelix.F.A;
import com.tortelix.F.C;
import com.tortelix.F.D;

import java.util.HashMap;

public class JMXManager implements C {

	private HashMap<String, MBeanContext> mbeanRegistry = new HashMap<String, MBeanContext>();

	private static JMXManager manager;

	private JMXManager() {
		D.C().A("RegisterJMXEvent", this);
	}

	public static final JMXManager getInstance() {
		if (manager == null)
			manager = new JMXManager();

		return manager;
	}

	public void register(SRMBean bean, String name) {

		// A repeated name replaces the earlier context, so only the last bean given for a name is
		// registered later.
		mbeanRegistry.put(name, new MBeanContext(name, bean));

	}

	private void registerAll() {
		for (MBeanContext context : mbeanRegistry.values())
			SRJMXHelper.registerMBean(context.getMBean(), context.fullName);
	}

	private void unregisterAll() {
		for (MBeanContext context : mbeanRegistry.values())
			SRJMXHelper.unregisterMBean(context.fullName);
	}

	public class MBeanContext {
		private SRMBean mBean;
		private String fullName;

		public MBeanContext(String fullName, SRMBean bean) {
			super();
			setMBean(bean);
			setFullName(fullName);
		}

		public SRMBean getMBean() {
			return mBean;
		}

		public void setMBean(SRMBean mBean) {
			this.mBean = mBean;
		}

		public String getFullName() {
			return fullName;
		}

		public void setFullName(String fullName) {
			this.fullName = fullName;
		}

	}

	@Override
	public void processEvent(A event) {
		// Events of any other type are ignored.
		if (event instanceof com.tortelix.jmx.C.A) {
			if (((com.tortelix.jmx.C.A) event).È()) {
				registerAll();
			} else {
				unregisterAll();
			}			
		}
	}
}
