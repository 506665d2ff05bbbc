/*
 * Carries a list of ImageSubmissions in an AppEvent typed GET_EXTENDED_INFO_LIST_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.images.ImageSubmission;

import java.util.List;

public class GetExtendedInfoListEvent extends AppEvent {

    public static final String GET_EXTENDED_INFO_LIST_EVENT = "GetExtendedInfoListEvent";

    private List<ImageSubmission> imageInfos;

    public GetExtendedInfoListEvent(List<ImageSubmission> imageInfos) {
        super(GET_EXTENDED_INFO_LIST_EVENT);
        setImageInfos(imageInfos);
    }

    public List<ImageSubmission> getImageInfos() {
        return imageInfos;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getImageInfos; null is accepted.
     */
    public void setImageInfos(List<ImageSubmission> imageInfos) {
        this.imageInfos = imageInfos;
    }
}
