/*
 * Menu action that resolves the frame's active perspective and, if that yields one, applies it
 * twice while the updating flag is set.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.viewer.perspective.SavedPerspective;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$9 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$9(MainFrame frame, String name, Icon icon) {
      frame.super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      SavedPerspective perspective = this.frame.resolvePerspective(this.frame.getPerspective());
      // A null resolution leaves both the flag and the layout untouched.
      if(perspective != null) {
         this.frame.setUpdating(true);
         // The plain apply runs first and then the overload with true. The flag is cleared only
         // after both calls return.
         this.frame.applyPerspective(perspective);
         this.frame.applyPerspective(perspective, true);
         this.frame.setUpdating(false);
      }

   }
}
