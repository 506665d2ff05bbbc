/*
 * Menu action that posts a scan mode change event carrying true on the shared event bus. A sibling
 * action posts the same event with false.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.eventbus.EventBus;
import com.tortelix.viewer.events.ScanModeChangeEvent;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$12 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$12(MainFrame frame, String name, Icon icon) {
      frame.super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      EventBus.getInstance().post(new ScanModeChangeEvent(true));
   }
}
