package com.tortelix.viewer.images.filters;

import com.jhlabs.image.MarbleFilter;

/**
 * Marble filter whose scale and amount follow the scale factor.
 */

public class ScaledMarbleFilter extends MarbleFilter implements ScaledFilter {

    /** scale factor. */
    protected int scaleFactor;

    /**
     * Constructor.
     * @param scaleFactor scale factor
     */
    public ScaledMarbleFilter(int scaleFactor) {
        setScaleFactor(scaleFactor);
    }

    /**
     * Get the scale factor.
     * @return scale factor
     */
    @Override
    public int getScaleFactor() {
        return scaleFactor;

    }

    /**
     * Set the scale factor.
     * @param scaleFactor scale factor
     */
    @Override
    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = scaleFactor;
        // One value drives x scale, y scale and amount together, so they cannot be tuned
        // separately here.
        setXScale(scaleFactor);
        setYScale(scaleFactor);
        setAmount(scaleFactor);
    }

}
