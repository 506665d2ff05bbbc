package com.tortelix.viewer.images.filters;

import java.awt.image.BufferedImage;

/**
 * Image filter with an adjustable scale factor.
 */

public interface  ScaledFilter {

    /**
     * Get the scale factor.
     * @return scale factor
     */
    int getScaleFactor();
    /**
     * Set the scale factor.
     * @param scaleFactor scale factor
     */
    void setScaleFactor(int scaleFactor);

    /**
     * Filter an image.
     * @param src source image
     * @param dest image to place result or <code>null</code>
     * @return filtered image
     */
    BufferedImage filter(BufferedImage src, BufferedImage dest);
}
