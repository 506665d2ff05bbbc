/*
 * Callback with no arguments that StatusController.notifyListeners invokes.
 */
package com.tortelix.viewer.statusbar;

public interface StatusListener {

    void onChange();

}
