/*
 * Base viewer event holding one KeyholeContainer; it defines no name constant of its own, so every
 * constructor call must supply the event name, as SaveKeyholeEvent does.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.KeyholeContainer;

public class KeyholeEvent extends AppEvent implements ViewerEvent {

	protected KeyholeContainer keyholeContainer;

	public KeyholeEvent(String eventName, KeyholeContainer container) {
		super(eventName);
		this.setKeyholeContainer(container);
	}

	public KeyholeContainer getKeyholeContainer() {
		return keyholeContainer;
	}

	public void setKeyholeContainer(KeyholeContainer keyholeContainer) {
		this.keyholeContainer = keyholeContainer;
	}

}
