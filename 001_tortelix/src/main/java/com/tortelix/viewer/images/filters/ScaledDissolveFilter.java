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
     * Set the scale factor; the stored value is 100 minus the given one.
     * @param scaleFactor scale factor
     */
    @Override
    public void setScaleFactor(int scaleFactor) {
        // Stored inverted: after setScaleFactor(30), getScaleFactor returns 70, and 70 is passed
        // as density.
        this.scaleFactor = 100 - scaleFactor;
        setDensity((getScaleFactor()));
    }

}
