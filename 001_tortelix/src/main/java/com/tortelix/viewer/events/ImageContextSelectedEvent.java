/*
 * Pairs an ImageSubmission with a boolean selection flag in an AppEvent typed
 * IMAGE_CONTEXT_SELECTED_EVENT, not marked as a ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.images.ImageSubmission;

public class ImageContextSelectedEvent extends AppEvent {

    public static final String IMAGE_CONTEXT_SELECTED_EVENT = "ImageContextSelectedEvent";

    private ImageSubmission image;
    /**
     * True when the constructor's isSelected argument was true. Setters allow both the image and
     * the flag to be changed after creation.
     */
    private boolean selectionFlag;

    public ImageContextSelectedEvent(ImageSubmission image, boolean isSelected) {
        super(IMAGE_CONTEXT_SELECTED_EVENT);
        setImage(image);
        setSelectionFlag(isSelected);
    }

    public ImageSubmission getImage() {
        return image;
    }

    public void setImage(ImageSubmission image) {
        this.image = image;
    }

    public boolean getSelectionFlag() {
        return selectionFlag;
    }

    public void setSelectionFlag(boolean isSelected) {
        this.selectionFlag = isSelected;
    }
}
