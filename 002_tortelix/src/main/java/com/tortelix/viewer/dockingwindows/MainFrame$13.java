/*
 * Menu action that posts a scan mode change event carrying false on the shared event bus. A
 * sibling action posts the same event with true.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.eventbus.EventBus;
import com.tortelix.viewer.events.ScanModeChangeEvent;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$13 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$13(MainFrame frame, String name, Icon icon) {
      frame.super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      EventBus.getInstance().post(new ScanModeChangeEvent(false));
   }
}
