/*
 * Transparent panel with an optional bold title and a value label that takes its width from the
 * title's text or from a column count. Callers set the value from text, an integer, a time of day,
 * or a count of elapsed seconds shown as HH:MM:SS.
 */
package com.tortelix.viewer.statusbar;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JPanel;

public class CounterPanel extends JPanel {

    private FormattedLabel titleLabel;
    private FormattedLabel valueLabel;

    private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    /**
     * Each field is zero-padded to at least two digits.
     */
    private static final String TIME_PATTERN = "%02d:%02d:%02d";

    private static final Font boldFont = new Font("Dialog", Font.BOLD, 10);
    private static final Font plainFont = new Font("Dialog", Font.PLAIN, 10);


    public CounterPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        // This label gets no fitToText call, so its width follows whatever text it holds.
        valueLabel = new FormattedLabel(NumberFormat.getIntegerInstance(), plainFont);
        add(valueLabel);
        setOpaque(false);
    }

    public CounterPanel(String title, int numCols) {
        super(new FlowLayout(FlowLayout.LEFT));
        titleLabel = new FormattedLabel(title, boldFont);
        add(titleLabel);
        valueLabel = new FormattedLabel(NumberFormat.getIntegerInstance(), plainFont, numCols);
        add(valueLabel);
        setOpaque(false);
    }

    /**
     * Creates no labels, so valueLabel stays null on panels built this way.
     */
    public CounterPanel(LayoutManager layout) {
        super(layout);
    }

    public void setValue(String value) {
        valueLabel.setText(value);
    }

    public void setValue(int value) {
        valueLabel.setNumber(value);
    }

    /**
     * Formats the time of day in the default locale's medium time style.
     */
    public void setValue(Date value) {
        valueLabel.setText(timeFormat.format(value));

    }

    /**
     * Example: 3725 seconds gives secs 5, then value 62, mins 2, hrs 1, and shows "01:02:05".
     * Hours are taken modulo 60, so 61 hours shows as 01.
     */
    public void setElapsedSeconds(long value) {
        int secs = (int) (value % 60);
        value = value / 60;
        int mins = (int) (value % 60);
        int hrs = (int) ((value / 60) % 60);
        valueLabel.setText(String.format(TIME_PATTERN, hrs, mins, secs));
    }
}
