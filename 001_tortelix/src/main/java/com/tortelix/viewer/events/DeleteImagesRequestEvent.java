/*
 * Collects the ImageSubmissions to delete into one list, typed DELETE_IMAGES_REQUEST_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.images.ImageSubmission;

import java.util.ArrayList;
import java.util.List;

public class DeleteImagesRequestEvent extends AppEvent implements ViewerEvent {

    public static final String DELETE_IMAGES_REQUEST_EVENT = "DeleteImagesRequestEvent";

    /**
     * Starts empty and is never null. addImages appends, so repeated calls accumulate and keep
     * duplicates, and passing null throws NullPointerException. getImages returns this live list,
     * so callers can change its contents.
     */
    protected List<ImageSubmission> images = new ArrayList<ImageSubmission>();

    public DeleteImagesRequestEvent() {
        super(DELETE_IMAGES_REQUEST_EVENT);
    }

    public List<ImageSubmission> getImages() {
        return images;
    }

    public void addImages(List<ImageSubmission> imagesToAdd) {
        images.addAll(imagesToAdd);
    }

    public int getImageCount() {
        return images.size();
    }

}
