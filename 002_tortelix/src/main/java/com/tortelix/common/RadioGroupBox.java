/*
 * A JPanel with a left-aligned FlowLayout and a titled border. The JRadioButton add overload hands
 * each button to the panel, which places them left to right in call order.
 */
package com.tortelix.common;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A titled box that shows radio buttons side by side. It only lays them out: the caller puts the
 * same buttons in a ButtonGroup to keep one of them selected.
 */
public class RadioGroupBox extends JPanel {

    public RadioGroupBox(String title) {
        super(new FlowLayout(FlowLayout.LEFT));
        setBorder(BorderFactory.createTitledBorder(title));
    }

    public void add(JRadioButton button) {
        super.add(button);
    }
}
