package com.tortelix.viewer.images.filters;

import com.jhlabs.image.BoxBlurFilter;

/**
 * Box blur filter whose radius follows the scale factor.
 */
public class ScaledBoxBlurFilter extends BoxBlurFilter  implements ScaledFilter{

    /** scale factor. */
    protected int scaleFactor;

    /**
     * Constructor.
     * @param scaleFactor scale factor
     */
    public ScaledBoxBlurFilter(int scaleFactor) {
        setScaleFactor(scaleFactor);
        // Three box passes give a smoother, near-Gaussian blur.
        setIterations(3);
        // The library premultiplies by the alpha it reads, which is 0 in TYPE_INT_RGB images
        // (the scaled images), and so turned them black.
        setPremultiplyAlpha(false);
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
        // Both radii equal the scale factor, so 5 blurs five pixels in every direction.
        setHRadius(scaleFactor);
        setVRadius(scaleFactor);
    }
}
