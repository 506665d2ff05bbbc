/*
 * Wraps the View menu's skin-tone filter command as one call that posts a
 * ChangeFilterCriteriaEvent; the dialog and the new classification are left to the event's
 * listeners.
 */
package com.tortelix.viewer.dockingwindows;

import com.tortelix.eventbus.EventBus;
import com.tortelix.viewer.events.ChangeFilterCriteriaEvent;

/**
 * The skin-tone filter command of the View menu. It asks for the image classification thresholds
 * (skin tone ratio, size, colors) and has the results filtered again with them: the request goes
 * over the event bus as a ChangeFilterCriteriaEvent, which the Controller answers with the
 * classifier parameters dialog and, on "Reclassify Now", a new classification of all results.
 * The Controller ignores the request while a scan runs.
 */
public class ImageClassifier {

	/**
	 * Holds no state, so any number of instances behave alike.
	 */
	public ImageClassifier() {
	}

	/**
	 * Posts the request and returns at once; the bus delivers it on its own thread.
	 */
	public void execute() {
		EventBus.getInstance().post(new ChangeFilterCriteriaEvent());
	}
}
