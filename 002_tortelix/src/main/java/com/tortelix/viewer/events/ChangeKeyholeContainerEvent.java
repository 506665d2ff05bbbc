/*
 * Asks for a KeyholeContainer to become the active one, as a viewer event. The container
 * constructor calls the no-argument one, which passes EVENT_NAME to the name constructor; that
 * last form lets a subclass pick its own name and leaves the container null until setContainer.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.requests.KeyholeContainer;

/**
 * Event class used to signal a request to make a new container the
 * active keyhole container.
 * 
 */
public class ChangeKeyholeContainerEvent extends AppEvent implements ViewerEvent
{
	public static final String EVENT_NAME = "ChangeKeyholeContainerEvent";

	protected KeyholeContainer container;
	
	public ChangeKeyholeContainerEvent(KeyholeContainer container)
	{
		this();
		setContainer(container);
	}

	public ChangeKeyholeContainerEvent()
	{
		this(EVENT_NAME);
	}

	public ChangeKeyholeContainerEvent(String eventName)
	{
		super(eventName);
	}

	public void setContainer(KeyholeContainer container)
	{
		this.container = container;
	}

	public KeyholeContainer getContainer()
	{
		return container;
	}
	
}
