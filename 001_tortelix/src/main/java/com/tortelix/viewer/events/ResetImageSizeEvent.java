/*
 * A payload-free AppEvent typed RESET_IMAGE_SIZE_EVENT.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class ResetImageSizeEvent extends AppEvent {

    public static final String RESET_IMAGE_SIZE_EVENT = "ResetImageSizeEvent";

    public ResetImageSizeEvent() {
        super(RESET_IMAGE_SIZE_EVENT);

    }
}
