/*
 * When the user is logged in, only shows the evaluation mode message. Otherwise it installs the
 * stop action on the login item, disables the item and posts the stop event.
 */
package com.tortelix.viewer.dockingwindows;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$15 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$15(MainFrame frame, String name, Icon icon) {
      frame.super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      if(this.frame.isLoggedIn()) {
         MainFrame.showEvaluationModeMessage();
      } else {
         // setAction resets the item's enabled state from the action, so the disable must follow
         // it.
         this.frame.getLoginMenuItem().setAction(this.frame.stopAction);
         this.frame.getLoginMenuItem().setEnabled(false);
         this.frame.postStopEvent();
      }
   }
}
