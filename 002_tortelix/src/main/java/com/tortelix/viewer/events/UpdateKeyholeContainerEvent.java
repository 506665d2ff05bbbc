/*
 * Carries a KeyholeContainer through KeyholeEvent; its only constructor takes an explicit name, so
 * callers must pass EVENT_NAME themselves to use the standard one.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.KeyholeContainer;

public class UpdateKeyholeContainerEvent extends KeyholeEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "UpdateKeyholeContainer";
	
	public UpdateKeyholeContainerEvent(String eventName, KeyholeContainer container)
	{
		super(eventName, container);
	}

}
