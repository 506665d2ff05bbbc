/*
 * Menu action that posts a refresh request on the shared event bus. The bus subscribers do the
 * actual work, and the frame changes nothing itself.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.eventbus.EventBus;
import com.tortelix.requests.RefreshRequest;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$11 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$11(MainFrame frame, String name, Icon icon) {
      frame.super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      EventBus.getInstance().post(new RefreshRequest());
   }
}
