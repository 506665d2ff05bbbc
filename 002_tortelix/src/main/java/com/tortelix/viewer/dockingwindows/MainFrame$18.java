/*
 * Menu action that opens a new modal about box each time it fires, centered on the screen.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.viewer.about.AboutBoxDialog;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$18 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$18(MainFrame frame, String name, Icon icon, boolean flag) {
      frame.super(name, icon, flag);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      AboutBoxDialog dialog = new AboutBoxDialog();
      dialog.setModal(true);
      // A null reference component centers the dialog on the screen. Because the dialog is modal,
      // setVisible then blocks until it closes.
      dialog.setLocationRelativeTo(null);
      dialog.setVisible(true);
   }
}
