/*
 * Carries one paging key code for thumbnail navigation, keeping only four recognised keys.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;

import java.awt.event.KeyEvent;

public class ThumbnailNavigationEvent extends AppEvent implements ViewerEvent {

    public static final String THUMBNAIL_NAVIGATION_EVENT = "ThumbnailNavigationEvent";

    /**
     * Stays -1 when the constructor receives any other key code.
     */
    private int key = -1;

    public ThumbnailNavigationEvent(int key) {
        super(THUMBNAIL_NAVIGATION_EVENT);

        //Note: switch fall-throughs are intentional
        switch (key) {
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_PAGE_DOWN:
            case KeyEvent.VK_END:
            case KeyEvent.VK_HOME:
                this.key = key;
        }
    }

    public int getKey() {
        return key;
    }
}
