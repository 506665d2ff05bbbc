/*
 * JLabel without an opaque background that can be pinned to the width of sample text, and that
 * renders integers through an optional java.text.Format.
 */
package com.tortelix.viewer.statusbar;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.text.Format;

import javax.swing.JLabel;

public class FormattedLabel extends JLabel {
    private Format format;

    /**
     * Allocate a transparent label using the given font.
     *
     * @param font the font for the label text
     */
    public FormattedLabel(Font font) {
        setFont(font);
        setOpaque(false);
    }

    /**
     * The width is set to that of a run of '#' characters, for example 9 columns gives
     * "#########". The text starts as a single space.
     */
    public FormattedLabel(Format format, Font font, int columns) {
        super(" ");
        setOpaque(false);
        setFont(font);
        this.format = format;

        StringBuilder dummyBuf = new StringBuilder();
        for (int i = 0; i < columns; i++) {
            dummyBuf.append("#");
        }
        fitToText(dummyBuf.toString(), font);
    }

    public FormattedLabel(String dummy, Font font) {
        super(dummy);
        setOpaque(false);
        setFont(font);
        fitToText(dummy, font);
    }

    /**
     * Only the width is replaced; the height comes from the current maximum size. Setting
     * preferred, minimum and maximum to the same size stops layouts from stretching or shrinking
     * the label.
     */
    private void fitToText(String dummy, Font font) {
        FontMetrics fms = this.getFontMetrics(font);
        Dimension newSize = this.getMaximumSize();
        newSize.width = fms.stringWidth(dummy);
        this.setPreferredSize(newSize);
        this.setMinimumSize(newSize);
        this.setMaximumSize(newSize);
    }

    public FormattedLabel(Format format, Font font) {
        this(font);
        this.format = format;
    }

    /**
     * Without a format the number is printed plainly, e.g. 12345 gives "12345". A locale integer
     * format may add grouping separators.
     */
    public void setNumber(int value) {
        String text = null;
        if (format != null) {
            text = format.format(value);
        } else {
            text = Integer.toString(value);
        }
        setText(text);
    }
}
