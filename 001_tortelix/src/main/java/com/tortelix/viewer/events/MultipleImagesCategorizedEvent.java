/*
 * Groups several ImageSubmissions with the single Category they were assigned, typed
 * MULTIPLE_IMAGES_CATEGORIZED_EVENT by default.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.images.ImageSubmission;
import com.tortelix.protocol.requests.Category;

import java.util.ArrayList;
import java.util.List;

public class MultipleImagesCategorizedEvent extends AppEvent implements ViewerEvent {

    public static final String MULTIPLE_IMAGES_CATEGORIZED_EVENT = "MultipleImagesCategorizedEvent";

    /**
     * Null unless set by the Category constructor or by setCategory.
     */
    protected Category category = null;
    /**
     * Starts empty and grows through addImage, one at a time, or addImages, in bulk. Neither
     * method checks for duplicates, and getImages returns this live list.
     */
    protected List<ImageSubmission> images = new ArrayList<ImageSubmission>();

    public MultipleImagesCategorizedEvent() {
        this(MULTIPLE_IMAGES_CATEGORIZED_EVENT);
    }

    public MultipleImagesCategorizedEvent(String eventType) {
        super(eventType);
    }

    /**
     * Chains to the default type string before storing the category.
     */
    public MultipleImagesCategorizedEvent(Category category) {
        this();
        setCategory(category);
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void addImage(ImageSubmission image) {
        images.add(image);
    }

    public int getImageCount() {
        return images.size();
    }

    public List<ImageSubmission> getImages() {
        return images;
    }

    /**
     * Accepts only an ArrayList, unlike the List parameter in the other request events.
     */
    public void addImages(ArrayList<ImageSubmission> imagesToAdd) {
        images.addAll(imagesToAdd);
    }

}
