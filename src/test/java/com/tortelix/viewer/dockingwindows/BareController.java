/*
 * Builds a Controller through sun.misc.Unsafe.allocateInstance, which creates the object without
 * running any constructor or field initializer. Every instance field therefore holds its default
 * null, zero or false, and callers set only what their test needs, as CacheUpdateTest does with
 * datastore.
 */
package com.tortelix.viewer.dockingwindows;

import java.lang.reflect.Field;

/**
 * A Controller made without its start-up (configuration, window, login, agent), for tests of its
 * event handling, callbacks and file copies, which use none of what the start-up builds.
 */
final class BareController {

    private BareController() {
    }

    static Controller create() throws Exception {
        Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
        Field field = unsafeClass.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        return (Controller) unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, Controller.class);
    }
}
