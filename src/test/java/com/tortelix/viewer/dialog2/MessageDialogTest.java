/*
 * Opens a visible 600x400 owner frame at (100, 100) and checks that a MessageDialog built on it
 * shares its centre within one pixel on each axis.
 */
package com.tortelix.viewer.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JFrame;

import org.junit.Test;

public class MessageDialogTest {

    @Test
    public void theDialogIsCentredOnItsOwner() {
        // Window bounds need a real display, so under a headless environment the test is skipped
        // rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
        JFrame owner = new JFrame();
        owner.setBounds(100, 100, 600, 400);
        owner.setVisible(true);
        MessageDialog dialog = new MessageDialog(owner, "Stop sending the queued images?", "Offline");
        try {
            Rectangle shown = dialog.getBounds();
            // The owner's centre is (400, 300), and the tolerance of 1.0 absorbs integer rounding
            // of the dialog's position.
            assertEquals(owner.getBounds().getCenterX(), shown.getCenterX(), 1.0);
            assertEquals(owner.getBounds().getCenterY(), shown.getCenterY(), 1.0);
        } finally {
            dialog.dispose();
            owner.dispose();
        }
    }
}
