package com.tortelix.protocol;

import com.tortelix.protocol.requests.Request;

/**
 * Callback for a manager reply to a request; returns true when handled.
 */
public interface ResponseHandler
{
    /**
     * @param request
     * @param replyType
     * @param reply
     * @param responseData
     * @return True if the request was handled
     */
    public boolean handleResponse( final Request request, ManagerMessage.E_MANAGER_REPLIES replyType, final Object reply, final String responseData );
}
