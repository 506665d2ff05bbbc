package com.tortelix.viewer;

import com.tortelix.common.ResourceLoader;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * ImagePanel
 * <p/>
 * Displays an image
 */
public class ImagePanel extends JPanel 
{
    /**
     * Never null after construction; both constructors dereference the icon.
     */
    private ImageIcon icon;

    public ImagePanel(final String filename)
    {
        this (ResourceLoader.loadIcon(filename));
    }


    /** Stores the icon and sets the preferred size to the image size */
    public ImagePanel(final ImageIcon icon)
    {
        // Width and height come from the image itself and are -1 if the image has not loaded.
        this.icon = icon;
        final int height = icon.getImage().getHeight(null);
        final int width  = icon.getImage().getWidth(null);
        // Not opaque, so super.paintComponent leaves the background unfilled and the image already
        // drawn stays visible.
        setOpaque(false);
        setPreferredSize(new Dimension(width,height));
    }

    /**
     * Draws the image at the top left corner.
     * @param g graphics to paint on
     */
    @Override
    protected void paintComponent (final Graphics g)
    {
        // Drawn at the original pixel size with no scaling.
        g.drawImage(icon.getImage(), 0, 0, null);
        super.paintComponent(g);
    }

}
