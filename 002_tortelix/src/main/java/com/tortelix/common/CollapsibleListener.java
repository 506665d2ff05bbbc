package com.tortelix.common;

/**
 * Told by a ButtonBar when its section is collapsed or expanded.
 */
public interface CollapsibleListener {

    /** The section has been collapsed: its components are hidden. */
    void collapsed();

    /** The section has been expanded: its components are shown. */
    void expanded();

    /**
     * Called after collapsed() or expanded().
     *
     * @param isCollapsed the new state
     */
    void toggled(boolean isCollapsed);
}
