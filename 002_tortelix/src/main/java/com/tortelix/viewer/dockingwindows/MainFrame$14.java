/*
 * When the user is logged in, only shows the evaluation mode message. Otherwise it installs the
 * login action on the login item, disables the item and posts the frame's event.
 */
package com.tortelix.viewer.dockingwindows;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$14 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$14(MainFrame frame, String name, Icon icon) {
      frame.super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      if(this.frame.isLoggedIn()) {
         MainFrame.showEvaluationModeMessage();
      } else {
         // setAction copies the action's enabled state onto the item, so setEnabled(false) must
         // come after it.
         this.frame.getLoginMenuItem().setAction(this.frame.loginAction);
         this.frame.getLoginMenuItem().setEnabled(false);
         this.frame.postEvent();
      }
   }
}
