/*
 * Menu action bound to one saved perspective when it is constructed. Each menu entry built with it
 * loads its own perspective when chosen, and passes that perspective unchanged to loadPerspective.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.viewer.perspective.SavedPerspective;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$27 extends MainFrame.MenuAction {
   final SavedPerspective perspective;
   final MainFrame frame;

   MainFrame$27(MainFrame frame, String name, Icon icon, boolean flag, SavedPerspective perspective) {
      frame.super(name, icon, flag);
      this.frame = frame;
      this.perspective = perspective;
   }

   public void actionPerformed(ActionEvent event) {
      this.frame.loadPerspective(this.perspective);
   }
}
