/*
 * A callback that receives outstanding requests one at a time through visit.
 */
package com.tortelix.managerconnection;

import com.tortelix.protocol.requests.Request;

/**
 * Visits the outstanding requests of the RequestManager (resendRequests).
 */
public interface RequestVisitor {

    void visit(Request request);
}
