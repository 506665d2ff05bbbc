/*
 * Menu action that only calls the frame's CSV export. Its name, icon and flag go to the MenuAction
 * superclass.
 */
package com.tortelix.viewer.dockingwindows;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$6 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$6(MainFrame frame, String name, Icon icon, boolean flag) {
      frame.super(name, icon, flag);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      this.frame.exportCsv();
   }
}
