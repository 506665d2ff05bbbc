/*
 * Carries the index of the image to clear, typed CLEAR_IMAGE_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ClearImageEvent extends AppEvent implements ViewerEvent {

    public static final String CLEAR_IMAGE_EVENT = "ClearImageEvent";

    protected int imageIndex;

    public ClearImageEvent(int index) {
        super(CLEAR_IMAGE_EVENT);
        // Any int is accepted, including negatives, because the setter does no bounds check.
        this.setImageIndex(index);
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int index) {
        this.imageIndex = index;
    }

}
