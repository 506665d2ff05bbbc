/*
 * Stand-in for the tigris toolbar library (served by no registry).
 */
package org.tigris.toolbar;

public class ToolBarManager {

    private ToolBarManager() {
    }

    /** false: the callers paint the rollover borders themselves. */
    public static boolean alwaysUseStandardRollover() {
        return false;
    }
}
