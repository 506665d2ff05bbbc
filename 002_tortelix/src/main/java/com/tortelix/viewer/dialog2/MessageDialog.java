/*
 * Shows a message in an always-on-top dialog, with an optional icon on the left and a
 * right-aligned row of buttons, one per supplied action. Both constructors build the same layout
 * through createButtonPanel and differ only in the icon. pack() sizes the window to its contents
 * before it is centred on the given component.
 */
package com.tortelix.viewer.dialog2;

import com.tortelix.common.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog extends JDialog {
    /**
     * Created on the first createButtonPanel call and reused, so it holds the buttons of the first
     * action array passed in.
     */
    private JPanel buttonPanel;

    public MessageDialog(Component windowToCenter, String icon, String message, String title, AbstractAction... actions) {
        setAlwaysOnTop(true);
        setTitle(title);
        setLayout(new BorderLayout());
        add(new JLabel(ResourceLoader.getIcon(icon, 67, 108)), BorderLayout.WEST);
        add(new JLabel(message), BorderLayout.CENTER);
        add(createButtonPanel(actions), BorderLayout.SOUTH);
        // Packing has to come before setLocationRelativeTo, because centring uses the window's
        // final size; in the other order the dialog would be placed for a zero-size window.
        pack();
        setLocationRelativeTo(windowToCenter);
    }

    public MessageDialog(Component windowToCenter, String message, String title, AbstractAction... actions) {
        setAlwaysOnTop(true);
        setTitle(title);
        setLayout(new BorderLayout());
        add(new JLabel(message), BorderLayout.CENTER);
        add(createButtonPanel(actions), BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(windowToCenter);
    }

    /**
     * Each action becomes one JButton, which takes its text and enabled state from the action. An
     * empty action array gives an empty panel. Once the panel exists, any later actions argument
     * is ignored.
     */
    private JPanel createButtonPanel(AbstractAction[] actions) {
        if (buttonPanel == null) {
            buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            for (AbstractAction action : actions) {
                JButton button = new JButton(action);
                buttonPanel.add(button);
            }
        }
        return buttonPanel;
    }

}
