package com.tortelix.viewer.events;

import com.tortelix.events.AppEvent;

/**
 * This event occurring signals that the criteria by which
 * the displayed scan results are selected for display has changed.
 */
public class ChangeFilterCriteriaEvent extends AppEvent {

	/**
	 * Every instance carries this name, passed to AppEvent by the only constructor.
	 */
	public static final String CHANGE_FILTER_CRITERIA_EVENT_NAME = "ChangeFilterCriteriaEvent";

	public ChangeFilterCriteriaEvent() {
		super(CHANGE_FILTER_CRITERIA_EVENT_NAME);
	}

}
