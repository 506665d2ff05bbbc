/*
 * Contract for receiving an AWT action event through a single callback method.
 */
package com.tortelix.viewer.listener;

import java.awt.event.ActionEvent;

public interface ActionCallback {
    public void onAction(ActionEvent event);
}
