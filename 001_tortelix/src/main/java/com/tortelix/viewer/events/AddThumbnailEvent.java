/*
 * Carries a thumbnail position and its ImageSubmission in an AppEvent tagged with
 * ADD_THUMBNAIL_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.images.ImageSubmission;

public class AddThumbnailEvent extends AppEvent implements ViewerEvent {

    public static final String ADD_THUMBNAIL_EVENT = "AddThumbnailEvent";

    /**
     * Set only by the constructor, because there are no setters; the index is stored without any
     * bounds check.
     */
    private int index;
    private ImageSubmission image;

    public AddThumbnailEvent(int index, ImageSubmission image) {
        super(ADD_THUMBNAIL_EVENT);

        this.index = index;
        this.image = image;
    }

    public int getIndex() {
        return index;
    }

    public ImageSubmission getImage() {
        return image;
    }
}
