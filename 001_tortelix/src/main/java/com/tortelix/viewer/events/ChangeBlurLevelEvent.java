/*
 * Holds an integer blur level in an AppEvent; it is not marked as a ViewerEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class ChangeBlurLevelEvent extends AppEvent {

    public static final String CHANGE_BLUR_LEVEL_EVENT = "ChangeBlurLevelEvent";

    protected int blurLevel;

    public ChangeBlurLevelEvent(int level) {
        super(CHANGE_BLUR_LEVEL_EVENT);
        // The level is stored exactly as given, with no range check; negative values pass through.
        setBlurLevel(level);
    }

    public int getBlurLevel() {
        return blurLevel;
    }


    public void setBlurLevel(int level) {
        this.blurLevel = level;
    }
}
