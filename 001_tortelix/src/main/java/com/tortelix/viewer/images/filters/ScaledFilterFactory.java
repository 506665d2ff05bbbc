/*
 * Maps integer filter-type codes to new ScaledFilter instances, each built with the caller's scale
 * factor. It also supplies a default box blur at THUMBNAIL_BLUR_LEVEL, and a fresh filter object
 * is made on every call.
 */
package com.tortelix.viewer.images.filters;

/**
 * Creates scaled filters by type.
 */

public class ScaledFilterFactory {

    public static final int MAX_BLUR_LEVEL              = 40;
    public static final int DEFAULT_THUMBNAIL_BLUR_LEVEL = 5;

    public static final int INIT_BLUR_LEVEL = 2;
    public static final int BOX_BLUR_FILTER = 1;
    public static final int DIFFUSION_FILTER = 2;
    public static final int DISSOLVE_FILTER = 3;
    public static final int MARBLE_FILTER = 4;
    public static final int POINTILLIZE_FILTER = 5;
    public static final int MY_BOX_BLUR_FILTER = 6;
    public static final int MY_GAUSSIAN_FILTER = 7;

    /**
     * getDefaultFilter reads this constant, not DEFAULT_THUMBNAIL_BLUR_LEVEL, though both are 5.
     */
    public static final int THUMBNAIL_BLUR_LEVEL = 5;


    /**
     * Create a scaled filter.
     * @param  filterType filter type
     * @param scaleFactor scale factor
     * @return the filter, or <code>null</code> for an unknown type
     */
    public static ScaledFilter createScaledFilter(int filterType, int scaleFactor) {
        ScaledFilter scaledFilter;
        switch (filterType) {
        case BOX_BLUR_FILTER:
            scaledFilter = new ScaledBoxBlurFilter(scaleFactor);
            break;
        case DIFFUSION_FILTER:
            scaledFilter = new ScaledDiffusionFilter(scaleFactor);
            break;
        case DISSOLVE_FILTER:
            scaledFilter = new ScaledDissolveFilter(scaleFactor);
            break;
        case MARBLE_FILTER:
            scaledFilter = new ScaledMarbleFilter(scaleFactor);
            break;
        // The pointillize filter gets a scale one higher than the factor, so 0 becomes 1.
        case POINTILLIZE_FILTER:
            scaledFilter = new ScaledPointillizeFilter(scaleFactor);
            break;
        // Any code outside 1 to 5, including MY_BOX_BLUR_FILTER and MY_GAUSSIAN_FILTER, gives
        // null, so callers must check the result.
        default:
            scaledFilter = null;
        }
        return scaledFilter;
    }

    /**
     * Get the default scaled filter.
     * @return default filter
     */
    public static ScaledFilter getDefaultFilter() {
        // This gives a box blur with horizontal and vertical radius 5 and three iterations.
        return createScaledFilter(BOX_BLUR_FILTER,THUMBNAIL_BLUR_LEVEL);
    }
}
