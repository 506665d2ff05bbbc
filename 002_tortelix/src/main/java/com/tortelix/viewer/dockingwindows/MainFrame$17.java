/*
 * Menu action that posts an exit event on the shared event bus rather than closing the frame
 * directly. How to respond is left to the subscribers.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.eventbus.EventBus;
import com.tortelix.viewer.events.ExitEvent;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$17 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$17(MainFrame frame, String name, Icon icon) {
      frame.super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      EventBus.getInstance().post(new ExitEvent());
   }
}
