package com.tortelix.protocol;

import com.tortelix.protocol.requests.Request;

/**
 * The interface for any callback handler for '{@link ManagerMessage}' response post-processing.
 */
public interface ResponseHandler {

	/**
	 * Post-processing for a manager response's payload.
	 * @param requestObj The {@link Request} used to generate the current response.
	 * @param managerAction The {@link ManagerMessage.E_MANAGER_REPLIES 'manager action'}.
	 * @param response The contents (payload) of the current response.
	 * @param actionDetails Any special details for the current action.
	 * @param message The manager message.
	 * @return If the incoming message should be consumed.
	 */
	boolean handleResponse(Request requestObj, ManagerMessage.E_MANAGER_REPLIES managerAction,
						   Object response, String actionDetails, ManagerMessage message);
}
