/*
 * Builds object names in the com.tortelix domain and registers or unregisters beans with the
 * platform MBean server. Names pass as strings: createObjectName or createQueueObjectName builds
 * what registerMBean and unregisterMBean parse.
 */
package com.tortelix.jmx;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Names the program's management beans and registers them with the platform MBean server, where
 * JConsole and other JMX clients see them.
 */
public class SRJMXHelper {
	private static final Logger logger = Logger.getLogger(SRJMXHelper.class);

	/**
	 * The domain of every name.
	 */
	public static final String DOMAIN = "com.tortelix";

	private SRJMXHelper() {
	}

	/**
	 * A name in the program's domain: properties is the key=value list ("type=Cache Manager
	 * Status"), and a non-null name adds name=....
	 */
	public static String createObjectName(String properties, String name) {
		// For example, createQueueObjectName("Pool") gives com.tortelix:type=Queue,name=Pool, and
		// a null name leaves just com.tortelix:type=Queue.
		StringBuilder objectName = new StringBuilder(DOMAIN).append(':').append(properties);
		if (name != null) {
			objectName.append(",name=").append(name);
		}
		return objectName.toString();
	}

	/**
	 * The name of a queue or pool's status bean; name may carry more properties
	 * ("QueryManagerResultsHandler,subtype=responseHandler").
	 */
	public static String createQueueObjectName(String name) {
		return createObjectName("type=Queue", name);
	}

	/**
	 * Registers the bean under the name, replacing one registered under it before. Failures are
	 * logged, never thrown: management is optional.
	 */
	public static void registerMBean(SRMBean bean, String name) {
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName objectName = new ObjectName(name);
			// Registering under a taken name throws, so the old bean is removed first and the
			// later bean always wins.
			if (server.isRegistered(objectName)) {
				server.unregisterMBean(objectName);
			}
			server.registerMBean(bean, objectName);
		} catch (MalformedObjectNameException e) {
			logger.error("Bad MBean name: " + name, e);
		} catch (Exception e) {
			logger.error("Cannot register MBean " + name, e);
		}
	}

	public static void unregisterMBean(String name) {
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName objectName = new ObjectName(name);
			// An unknown name does nothing, so unregistering twice does nothing.
			if (server.isRegistered(objectName)) {
				server.unregisterMBean(objectName);
			}
		} catch (Exception e) {
			logger.error("Cannot unregister MBean " + name, e);
		}
	}
}
