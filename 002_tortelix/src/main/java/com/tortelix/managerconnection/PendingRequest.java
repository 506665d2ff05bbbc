/*
 * Holds, for one outstanding request, its message, request and handler, as final fields set once
 * in the constructor and returned unchanged by the getters.
 */
package com.tortelix.managerconnection;

import com.tortelix.protocol.ManagerMessage;
import com.tortelix.protocol.ResponseHandler;
import com.tortelix.protocol.requests.Request;

/**
 * A request sent to the manager and not yet fully answered: the message that carried it, the
 * request itself and the handler for its answers. Kept by RequestManager under the request id.
 */
public class PendingRequest {

    private final ManagerMessage message;
    private final Request request;
    private final ResponseHandler handler;

    /**
     * Arguments are stored without checks, so a null passed here is what the matching getter later
     * returns.
     */
    public PendingRequest(ManagerMessage message, Request request, ResponseHandler handler) {
        this.message = message;
        this.request = request;
        this.handler = handler;
    }

    public ManagerMessage getMessage() {
        return message;
    }

    public Request getRequest() {
        return request;
    }

    public ResponseHandler getHandler() {
        return handler;
    }
}
