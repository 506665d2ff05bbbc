package com.tortelix.viewer.images.filters;

import com.jhlabs.image.DissolveFilter;

/**
 * Dissolve filter whose density follows the scale factor.
 */

public class ScaledDissolveFilter  extends DissolveFilter implements ScaledFilter {

    /** scale factor. */
    protected int scaleFactor;

    /**
     * Constructor.
     * @param scaleFactor scale factor
     */
    public ScaledDissolveFilter(int scaleFactor) {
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
     * Set the scale factor; the density is 100 minus the given one, as a fraction.
     * @param scaleFactor scale factor
     */
    @Override
    public void setScaleFactor(int scaleFactor) {
        // Density is inverted: after setScaleFactor(30), getScaleFactor returns 30, and 0.7 is passed
        // as density.
        this.scaleFactor = scaleFactor;
        setDensity((100 - scaleFactor) / 100f);
    }

}
