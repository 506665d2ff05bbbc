/*
 * Carries a ScaledFilter in an AppEvent typed RESET_BLUR_EVENT; it is not a ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.viewer.images.filters.ScaledFilter;

public class ResetBlurEvent extends AppEvent {

    public static final String RESET_BLUR_EVENT = "ResetBlurEvent";

    /**
     * Holds the caller's filter reference itself; null is accepted.
     */
    protected ScaledFilter blurFilter;

    public ResetBlurEvent(ScaledFilter blurfilter) {
        super(RESET_BLUR_EVENT);
        setBlurFilter(blurfilter);
    }

    public ScaledFilter getBlurFilter() {
        return blurFilter;
    }

    public void setBlurFilter(ScaledFilter filter) {
        blurFilter = filter;
    }

}
