package com.tortelix.viewer.status;

/**
 * Callback for a widget to notify the parent that its state has changed.
 *
 */

public interface ToggleListener {
    /**
     * Called with the widget's new state, true when switched on.
     */
    public void onToggle(boolean toggledOn);
}
