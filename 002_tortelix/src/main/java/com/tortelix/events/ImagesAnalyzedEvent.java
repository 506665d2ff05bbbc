package com.tortelix.events;


/**
 * Posted by the results handler when every analysed image of a scan has its lookup answer.
 */
public class ImagesAnalyzedEvent extends AppEvent {

    public static final String EVENT_NAME = "ImagesAnalyzedEvent";

    private final int count;

    public ImagesAnalyzedEvent(int count) {
        super(EVENT_NAME);
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
