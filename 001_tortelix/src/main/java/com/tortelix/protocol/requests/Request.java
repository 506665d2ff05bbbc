/*
 * Base class for protocol requests that holds the command kind each subclass passes to its
 * constructor.
 */
package com.tortelix.protocol.requests;

import com.tortelix.protocol.ManagerMessage;

public class Request 
{
	/**
	 * Transient and held in a non-serializable base, so it is never written and is null after a
	 * subclass is deserialized.
	 */
	private transient ManagerMessage.E_VIEWER_COMMANDS requestType;
	
	public Request() 
	{
		
	}
	
	public Request(ManagerMessage.E_VIEWER_COMMANDS requestType) 
	{
		this.setRequestType(requestType);
		
	}
	
	public ManagerMessage.E_VIEWER_COMMANDS getRequestType() 
	{
		return requestType;
	}

	public void setRequestType(ManagerMessage.E_VIEWER_COMMANDS requestType) 
	{
		this.requestType = requestType;
	}

}
