/*
 * Drives MBean registration through JmxToggleEvent posts on the event bus and watches the platform
 * MBean server for the result. A bean handed to JMXManager.register is only recorded by the
 * manager. A toggle on registers every bean the manager holds, and a toggle off unregisters them
 * while the manager keeps them for the next toggle on. The test does not assume a post is handled
 * before it returns, so each check polls through waitFor.
 */
package com.tortelix.jmx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.Test;

import com.tortelix.eventbus.EventBus;
import com.tortelix.jmx.events.JmxToggleEvent;
import com.tortelix.jmx.prioritypool.PriorityPoolStatus;

/**
 * Help > JMX (with -Dtortelix.jmx.integrate): the item posts JmxToggleEvent on the event bus, and
 * JMXManager registers the program's beans on the platform MBean server, or unregisters them.
 */
public class JmxToggleTest {

    private static final long TIMEOUT_MS = 5000;

    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    @After
    public void switchOff() throws Exception {
        // Turning JMX off after each test keeps a later test from finding these beans still
        // registered.
        EventBus.getInstance().post(new JmxToggleEvent(false));
    }

    @Test
    public void toggleRegistersAndUnregistersTheBeans() throws Exception {
        // The Controller's bean of the event bus's pool, as it registers it at start.
        String poolName = SRJMXHelper.createQueueObjectName("UpdateManager");
        ObjectName pool = new ObjectName(poolName);
        // start from JMX off, whatever an earlier test left
        EventBus.getInstance().post(new JmxToggleEvent(false));
        assertTrue(waitFor(pool, false));
        // The following assertion shows that register alone puts nothing on the server.
        JMXManager.getInstance().register(new PriorityPoolStatus(EventBus.getInstance().getPool()), poolName);
        assertFalse("nothing reaches JMX before the toggle", server.isRegistered(pool));

        EventBus.getInstance().post(new JmxToggleEvent(true));
        assertTrue(waitFor(pool, true));
        // At least one attribute in the MBeanInfo shows that the server can describe the
        // registered pool status bean.
        assertTrue(server.getMBeanInfo(pool).getAttributes().length > 0);

        // A bean added while JMX is on waits for the next toggle; turning on again replaces the
        // registered beans without failing.
        String laterName = SRJMXHelper.createObjectName("type=Queue", "JmxToggleTest");
        ObjectName later = new ObjectName(laterName);
        JMXManager.getInstance().register(new PriorityPoolStatus(EventBus.getInstance().getPool()), laterName);
        assertFalse(server.isRegistered(later));
        EventBus.getInstance().post(new JmxToggleEvent(true));
        assertTrue(waitFor(later, true));
        assertTrue(server.isRegistered(pool));

        EventBus.getInstance().post(new JmxToggleEvent(false));
        assertTrue(waitFor(pool, false));
        assertTrue(waitFor(later, false));

        // The beans stay known to the manager: the next toggle registers them again.
        EventBus.getInstance().post(new JmxToggleEvent(true));
        assertTrue(waitFor(pool, true));
        assertTrue(waitFor(later, true));
    }

    /**
     * Checks the server every 20 ms until the registration of name equals registered, and returns
     * false once TIMEOUT_MS has passed without a match. With the 5000 ms timeout that is about 250
     * checks before it gives up.
     */
    private boolean waitFor(ObjectName name, boolean registered) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (server.isRegistered(name) != registered) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
