/*
 * Carries a single flag, fixed at construction and read through isRegister; the event name handed
 * to AppEvent is the constant EVENT_NAME.
 */
package com.tortelix.jmx.events;

import com.tortelix.events.AppEvent;

/**
 * Asks JMXManager to register (true) or unregister (false) the program's MBeans.
 */
public class JmxToggleEvent extends AppEvent {

    public static final String EVENT_NAME = "RegisterJMXEvent";

    private final boolean register;

    public JmxToggleEvent(boolean register) {
        super(EVENT_NAME);
        this.register = register;
    }

    public boolean isRegister() {
        return register;
    }
}
