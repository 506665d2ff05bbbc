/*
 * Carries the ScaledFilter now applied to thumbnails, typed THUMBNAIL_BLUR_CHANGED_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.viewer.images.filters.ScaledFilter;

public class ThumbnailBlurChangedEvent extends AppEvent implements ViewerEvent {

    public static final String THUMBNAIL_BLUR_CHANGED_EVENT = "ThumbnailBlurChangedEvent";

    /**
     * Stores a reference to the caller's filter, replaceable through setBlurFilter.
     */
    private ScaledFilter blurFilter;

    public ThumbnailBlurChangedEvent(ScaledFilter blurFilter) {
        super(THUMBNAIL_BLUR_CHANGED_EVENT);
        setBlurFilter(blurFilter);
    }

    public ScaledFilter getBlurFilter() {
        return blurFilter;
    }

    public void setBlurFilter(ScaledFilter blurFilter) {
        this.blurFilter = blurFilter;
    }
}
