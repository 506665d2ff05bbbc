package com.tortelix.viewer.images.filters;

import com.jhlabs.image.PointillizeFilter;

/*
 * Pointillize filter whose scale follows the scale factor.
 */

public class ScaledPointillizeFilter extends PointillizeFilter implements ScaledFilter {

    /** scale factor. */
    protected int scaleFactor;

    /**
     * Constructor.
     * @param scaleFactor scale factor
     */
    public ScaledPointillizeFilter(int scaleFactor) {
        setScaleFactor(scaleFactor);
        // Grid type and fuzziness are set only here; setScaleFactor leaves them unchanged.
        setGridType(1);
        setFuzziness(20.0f);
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
        // One is added so a factor of 0 still gives scale 1; 4 becomes 5.
        setScale(scaleFactor+1);
    }

}
