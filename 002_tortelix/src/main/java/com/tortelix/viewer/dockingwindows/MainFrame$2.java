/*
 * Menu action that restores the frame's default split arrangement and then maximizes the window,
 * in that order.
 */
package com.tortelix.viewer.dockingwindows;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$2 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$2(MainFrame frame, String name, Icon icon, boolean flag) {
      frame.super(name, icon, flag);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      this.frame.arrangeDefaultSplits();
      this.frame.maximizeWindow();
   }
}
