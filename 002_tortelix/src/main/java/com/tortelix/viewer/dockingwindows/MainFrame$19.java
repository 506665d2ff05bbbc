/*
 * Menu action that flips the frame's JMX flag and broadcasts the new value in a toggle event.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.jmx.events.JmxToggleEvent;
import com.tortelix.eventbus.EventBus;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

class MainFrame$19 extends MainFrame.MenuAction {
   final MainFrame frame;

   MainFrame$19(MainFrame frame, String name, Icon icon) {
      frame.super(name, icon);
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent event) {
      // The field is flipped before posting, so subscribers that read the frame see the same value
      // the event carries.
      this.frame.jmxEnabled = !this.frame.jmxEnabled;
      EventBus.getInstance().post(new JmxToggleEvent(this.frame.jmxEnabled));
   }
}
