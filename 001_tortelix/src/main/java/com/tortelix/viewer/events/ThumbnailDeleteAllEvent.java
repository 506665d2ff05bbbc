/*
 * A payload-free AppEvent typed THUMBNAIL_DELETE_ALL_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class ThumbnailDeleteAllEvent extends AppEvent {

    public static final String THUMBNAIL_DELETE_ALL_EVENT = "ThumbnailDeleteAllEvent";

    public ThumbnailDeleteAllEvent() {
        super(THUMBNAIL_DELETE_ALL_EVENT);
    }

}
