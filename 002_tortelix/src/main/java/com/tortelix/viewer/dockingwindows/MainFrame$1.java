/*
 * Menu action that captures the frame's current window layout as a perspective and applies it
 * under the identity of the active perspective.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.viewer.perspective.SavedPerspective;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$1 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$1(MainFrame frame, String name, Icon icon, boolean flag) {
      // MenuAction is an inner class of MainFrame, so its constructor needs the frame as its
      // enclosing instance.
      frame.super(name, icon, flag);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      SavedPerspective perspective = this.frame.createPerspectiveFromWindow();
      SavedPerspective current = this.frame.getPerspective();
      // With no active perspective nothing is applied, and the capture is discarded.
      if(current != null) {
         // The capture takes the active perspective's name, description and file. The updating
         // flag stays raised until applyPerspective returns.
         this.frame.setUpdating(true);
         perspective.setName(current.getName());
         perspective.setDescription(current.getDescription());
         perspective.setFile(current.getFile());
         this.frame.applyPerspective(perspective);
         this.frame.setUpdating(false);
      }

   }
}
