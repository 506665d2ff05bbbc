/*
 * Line border for a thumbnail that adds padding inside the line and repaints its owning thumbnail
 * whenever the colour or thickness changes.
 */
package com.tortelix.viewer.thumbnail2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.LineBorder;

public class ThumbnailBorder extends LineBorder{

    private final ThumbnailPanel thumbnail;
    private int padding;

    public ThumbnailBorder(final ThumbnailPanel thumbnail, final Color lineColor, final int thickness, final int padding) {
        super(lineColor, thickness);
        this.thumbnail = thumbnail;
        this.padding = padding;
    }

    /**
     * Each side gets thickness plus padding, so thickness 2 and padding 3 give insets of 5 all
     * round.
     */
    public Insets getBorderInsets(Component c) {
        return new Insets(this.thickness + padding, this.thickness + padding, this.thickness + padding, this.thickness + padding);
    }

    /**
     * Fills the caller's Insets instead of allocating a new one, with the same values as the
     * one-argument form.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.left = insets.top = insets.right = insets.bottom = this.thickness + padding;
        return insets;
    }

    public void setLineColor(Color lineColor){
        this.lineColor = lineColor;
        thumbnail.repaint();
    }

    public Color getLineColor(){
        return lineColor;
    }

    /**
     * The insets follow the new thickness on the next getBorderInsets call.
     */
    public void setThickness(int thickness){
        this.thickness = thickness;
       thumbnail.repaint();
    }
}
