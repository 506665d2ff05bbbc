/*
 * A payload-free ViewerEvent typed THUMBNAIL_DELETE_EVENT; it does not say which thumbnail.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

public class ThumbnailDeleteEvent extends AppEvent implements ViewerEvent {

    public static final String THUMBNAIL_DELETE_EVENT = "ThumbnailDeleteEvent";

    public ThumbnailDeleteEvent() {
        super(THUMBNAIL_DELETE_EVENT);
    }
}
