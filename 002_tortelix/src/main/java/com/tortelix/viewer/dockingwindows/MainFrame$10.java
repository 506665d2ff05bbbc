/*
 * Menu action that asks the frame to choose a saved perspective, with no preselection, and loads
 * the choice.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.viewer.perspective.SavedPerspective;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$10 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$10(MainFrame frame, String name, Icon icon) {
      frame.super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      SavedPerspective perspective = this.frame.chooseSavedPerspective((SavedPerspective)null);
      // A null choice loads nothing and leaves the layout as it is.
      if(perspective != null) {
         this.frame.loadPerspective(perspective);
      }

   }
}
