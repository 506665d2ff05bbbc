/*
 * Base request that records which viewer command it carries, for subclasses to extend.
 */
package com.tortelix.protocol.requests;

import com.tortelix.protocol.ManagerMessage;

import java.io.Serializable;

public class Request implements Serializable{
    private static final long serialVersionUID = -6366420066911178763L;
    /**
     * Transient, so a deserialized request has a null type until setRequestType is called again.
     */
    private transient ManagerMessage.E_VIEWER_COMMANDS requestType;
    
    public Request() {}

    public Request(ManagerMessage.E_VIEWER_COMMANDS requestType) {
        setRequestType(requestType);
    }

    public ManagerMessage.E_VIEWER_COMMANDS getRequestType() {
        return requestType;
    }

    public void setRequestType(ManagerMessage.E_VIEWER_COMMANDS requestType) {
        this.requestType = requestType;
    }
}
