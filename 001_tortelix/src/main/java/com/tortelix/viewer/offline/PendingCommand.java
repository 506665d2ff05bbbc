/*
 * Serializable pair of a viewer command type and its request, stored in the offline cache's
 * histories and replayed by OfflineDatastore, which calls applyRequestType before dispatch.
 */
package com.tortelix.viewer.offline;

import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.requests.Request;

import java.io.Serializable;

public class PendingCommand implements Serializable {
	private Request request;
	private ManagerMessage.E_VIEWER_COMMANDS commandType;
	
	/**
	 * Cached commands written by this class deserialize only while this value stays the same.
	 */
	static final long serialVersionUID = -1276726124498382248L;

	public PendingCommand(ManagerMessage.E_VIEWER_COMMANDS commandType, Request request) {
		this.request = request;
		this.commandType = commandType;
	}
	
	public ManagerMessage.E_VIEWER_COMMANDS getCommandType() {
		return commandType;
	}
	
	public Request getRequest() {
		return request;
	}
	
	/**
	 * Sets the request's type to this command's type.
	 */
	public void applyRequestType() {
		request.setRequestType(commandType);
	}
}
