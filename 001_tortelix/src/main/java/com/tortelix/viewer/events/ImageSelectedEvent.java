/*
 * Carries a selected ImageSubmission, and optionally its index or a creation time, in a
 * ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.images.ImageSubmission;

/**
 * An image has been selected.
 */
public class ImageSelectedEvent extends AppEvent implements ViewerEvent {

    public static final String IMAGE_SELECTED_EVENT = "ImageSelectedEvent";

    protected ImageSubmission image = null;

    /**
     * Transient, so Java serialization, if applied, skips both fields. The timestamp is set only
     * by the single-image constructor, from System.nanoTime, and stays 0 otherwise. It is useful
     * only for comparing events within the same JVM.
     */
    protected transient long timestamp;
    protected transient int index;

    public ImageSelectedEvent(ImageSubmission image) {
        this(IMAGE_SELECTED_EVENT);

        setImage(image);

        this.timestamp = System.nanoTime();
    }

    /**
     * Sets index but not timestamp, so getTimestamp returns 0 for events built here.
     */
    public ImageSelectedEvent(ImageSubmission image, int index) {
        this(IMAGE_SELECTED_EVENT);

        setImage(image);

        this.index = index;
    }

    /**
     * Leaves image null and index 0 until the setters are used.
     */
    public ImageSelectedEvent(String eventType) {
        super(eventType);
    }

    public ImageSubmission getImage() {
        return image;
    }

    public void setImage(ImageSubmission image) {
        this.image = image;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
