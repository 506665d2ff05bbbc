/*
 * Requests deletion of a KeyholeContainer; the one-argument constructor supplies EVENT_NAME, and
 * the two-argument one passes any other name through to KeyholeEvent.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.KeyholeContainer;

public class DeleteKeyholeContainerEvent extends KeyholeEvent implements
		ViewerEvent
{
	public static final String EVENT_NAME = "DeleteKeyholeContainer";

	public DeleteKeyholeContainerEvent(KeyholeContainer container)
	{
		this(EVENT_NAME, container);
	}
	
	public DeleteKeyholeContainerEvent(String eventName,
			KeyholeContainer container)
	{
		super(eventName, container);
	}

}
