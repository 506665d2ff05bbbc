/*
 * One queued manager request together with the command it is to be sent as. It is stored in the
 * offline cache inside an image's queue, and the replay reads the type to choose the send method.
 */
package com.tortelix.viewer.offline;

import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.requests.Request;

import java.io.Serializable;

/**
 * Represents a command waiting in the ScanResult queue
 */
public class QueuedCommand implements Serializable{
    private Request request;
    private ManagerMessage.E_VIEWER_COMMANDS commandType;
    
	/**
	 * Fixed so that entries already stored keep deserializing.
	 */
	static final long serialVersionUID = -1276726124498382248L;

	public QueuedCommand(ManagerMessage.E_VIEWER_COMMANDS commandType, Request request) {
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
     * Called during replay just before the request is dispatched.
     */
    public void applyCommandType() {
        request.setRequestType(commandType);
    }
}
