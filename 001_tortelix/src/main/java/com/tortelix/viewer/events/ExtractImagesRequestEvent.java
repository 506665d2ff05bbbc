/*
 * Gathers the ImageSubmissions to extract into one list, typed EXTRACT_IMAGES_REQUEST_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.images.ImageSubmission;

import java.util.ArrayList;
import java.util.List;

public class ExtractImagesRequestEvent extends AppEvent implements ViewerEvent {

    public static final String EXTRACT_IMAGES_REQUEST_EVENT = "ExtractImagesRequestEvent";

    /**
     * Begins empty and non-null. addImages appends, so repeated calls grow the list and duplicates
     * stay. getImages exposes this same list rather than a copy.
     */
    protected List<ImageSubmission> images = new ArrayList<ImageSubmission>();

    public ExtractImagesRequestEvent() {
        super(EXTRACT_IMAGES_REQUEST_EVENT);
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
