package com.tortelix.viewer.events;

import com.tortelix.events.Event;
import com.tortelix.events.EventMarker;

public class ClearImageEvent extends Event implements EventMarker {

    public static final String CLEAR_IMAGE_EVENT = "ClearImageEvent";

    protected int imageIndex;

    /**
     * The index is stored without a bounds check, so whoever handles the event must make sure it
     * is valid.
     */
    public ClearImageEvent(int index) {
        super(CLEAR_IMAGE_EVENT);
        this.setImageIndex(index);
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public void setImageIndex(int index) {
        this.imageIndex = index;
    }

}
