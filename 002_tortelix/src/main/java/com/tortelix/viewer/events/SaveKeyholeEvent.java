/*
 * KeyholeEvent with a default name; the second constructor passes any given name through, so a
 * caller can relabel the event while keeping the container.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.KeyholeContainer;

public class SaveKeyholeEvent extends KeyholeEvent implements ViewerEvent {

	public static final String SAVE_KEYHOLE_EVENT_NAME = "SaveKeyholeEvent";

	public SaveKeyholeEvent(KeyholeContainer container) {
		super(SAVE_KEYHOLE_EVENT_NAME, container);
	}

	public SaveKeyholeEvent(String eventName, KeyholeContainer container) {
		super(eventName, container);
	}

}
