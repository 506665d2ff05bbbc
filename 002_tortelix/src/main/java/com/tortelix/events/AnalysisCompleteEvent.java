/*
 * Carries one image count under the topic in EVENT_NAME, which differs from the class name, so
 * listeners must subscribe with the constant.
 */
package com.tortelix.events;


/**
 * Posted by the scan engine when it has analysed every located file: the number of images.
 */
public class AnalysisCompleteEvent extends AppEvent {

    public static final String EVENT_NAME = "ScanSubscriptionImageAnalysisCompleteEvent";

    private final int imageCount;

    public AnalysisCompleteEvent(int imageCount) {
        super(EVENT_NAME);
        this.imageCount = imageCount;
    }

    public int getImageCount() {
        return imageCount;
    }
}
