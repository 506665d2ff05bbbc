/*
 * Menu action that posts a reset image size event on the shared event bus. The frame's own state
 * is not touched here.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.eventbus.EventBus;
import com.tortelix.viewer.events.ResetImageSizeEvent;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$16 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$16(MainFrame frame, String name, Icon icon) {
      frame.super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      EventBus.getInstance().post(new ResetImageSizeEvent());
   }
}
