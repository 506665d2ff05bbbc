package com.tortelix.viewer.login;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel hosting two labels, one has bold font and the other smaller plain
 * font. the second label is optional.
 * 
 * 
 */

public class DualLabelPanel extends JPanel {

    /**
     * small bold font
     */
    private static final Font boldFont = new Font("Dialog", Font.BOLD, 9);

    /**
     * small plain font
     */
    private static final Font smallFont = new Font("Dialog", Font.PLAIN, 9);

    /**
     * primary label
     */
    private JLabel titleLabel;

    /**
     * secondary label
     */
    private JLabel subtitleLabel;

    /**
     * Create a new DualLabelPanel with the specified text for the
     * title.
     * 
     * @param title
     *            String string to display as title.
     */
    public DualLabelPanel(String title) {
        this(title, null);
    }

    /**
     * Create a new DualLabelPanel with the specified text for the
     * title.
     * 
     * @param title
     *            String string to display as title.
     * @param subtitle
     *            String second string.
     */
    public DualLabelPanel(String title, String subtitle) {
        // Labels sit left-aligned on one line, in the order added.
        super(new FlowLayout(FlowLayout.LEFT));

        titleLabel = new JLabel(title);
        titleLabel.setFont(boldFont);

        add(titleLabel);
        titleLabel.setOpaque(false);

        // A null subtitle gives a single-label panel, and subtitleLabel stays null.
        if (subtitle != null) {
            subtitleLabel = new JLabel(subtitle);
            subtitleLabel.setFont(smallFont);

            add(subtitleLabel);
            subtitleLabel.setOpaque(false);
        }

        // The panel and its labels are non-opaque, so whatever lies behind them shows through.
        this.setOpaque(false);
    }

}
