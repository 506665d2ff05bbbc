package com.tortelix.viewer.images.filters;

import com.jhlabs.image.DiffuseFilter;

/**
 * Diffuse filter whose scale follows the scale factor.
 */

public class ScaledDiffusionFilter  extends DiffuseFilter implements ScaledFilter {

    /** scale factor. */
    protected int scaleFactor;

    /**
     * Constructor.
     * @param scaleFactor scale factor
     */
    public ScaledDiffusionFilter(int scaleFactor) {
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
        // The scale factor is passed through unchanged, so larger values scatter pixels further.
        setScale(scaleFactor);
    }

}
