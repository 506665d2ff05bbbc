/*
 * Viewer event that wraps a SeedCategorizationResponse and exposes five of its values through
 * delegating getters; each value is read from the response on every call rather than copied at
 * construction.
 */
package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;
import com.tortelix.events.ViewerEvent;
import com.tortelix.protocol.responses.SeedCategorizationResponse;

public class SeedCategorizedEvent extends AppEvent implements ViewerEvent {

	public static final String SEED_CATEGORIZED_EVENT_NAME = "SeedCategorizedEvent";

	private SeedCategorizationResponse response;

	public SeedCategorizedEvent(SeedCategorizationResponse response) {
		super(SEED_CATEGORIZED_EVENT_NAME);
		this.response = response;
	}

	/**
	 * Every getter dereferences response, so building this event with null makes each of them
	 * throw NullPointerException.
	 */
	public String getResponseMessage() {
		return this.response.getMessage();
	}

	public boolean isAllDone() {
		return this.response.isAllDone();
	}

	public boolean isClearOnReturn() {
		return this.response.clearOnReturn();
	}

	public int getDatabaseId() {
		return this.response.getDatabaseId();
	}

	public String getDomain() {
		return this.response.getDomain();
	}

}
