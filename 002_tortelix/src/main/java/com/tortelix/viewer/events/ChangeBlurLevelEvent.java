/*
 * Wraps one integer blur level in an app event; the constructor routes it through setLevel, which
 * stores any int without a range check.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

public class ChangeBlurLevelEvent extends AppEvent {

	public static final String CHANGE_BLUR_LEVEL_EVENT_NAME = "ChangeBlurLevelEvent";

	protected int level;

	public ChangeBlurLevelEvent(int level) {
		super(CHANGE_BLUR_LEVEL_EVENT_NAME);
		this.setLevel(level);
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
