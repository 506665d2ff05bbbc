package com.tortelix.viewer.submitters;

import com.tortelix.common.ResourcesSingleton;
import com.tortelix.protocol.responses.Submitter;
import com.tortelix.protocol.responses.UserStatus;

import org.apache.commons.resources.Messages;

/**
 * Responsible for defining and deciding how and what information is displayed
 * in certain situations when a submitter is involved.
 */
public class SubmitterDisplay
{
	private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);
	private static final String crawlerLabel = messages.getMessage("ViewSubmissionsPanel.submitter.text.crawler");
	private static final String lawEnforcementLabel = messages.getMessage("ViewSubmissionsPanel.submitter.text.lawEnforcement");
	private static final String tortelixLabel = messages.getMessage("ViewSubmissionsPanel.submitter.text.tortelix");
	private static final String userLabel = messages.getMessage("ViewSubmissionsPanel.submitter.text.user");

	/**
	 * Crawlers always get a fixed label. Law-enforcement and TorteLix submitters show their
	 * username only to admins. All others show their username only within the viewer's department.
	 * userStatus is used for every non-crawler submitter.
	 */
	public static String getDisplayName(Submitter submitter, UserStatus userStatus)
	{
		String displayName = null;
		
		if (submitter == null)
		{
			// This text comes from no message resource, so it is not localized.
			displayName = "Submitter NOT set!";
		}
		else if (submitter.isCrawler())
		{
			displayName = crawlerLabel;
		}
		else if (submitter.isLawEnforcement())
		{
			if (userStatus.isAdmin())
			{
				displayName = submitter.getUsername();
			}
			else
			{
				displayName = lawEnforcementLabel;
			}
		}
		else if (submitter.isTorteLix())
		{
			if (userStatus.isAdmin())
			{
				displayName = submitter.getUsername();
			}
			else
			{
				displayName = tortelixLabel;
			}
		}
		else
		{
			// This is either the current user (or at least the same department)
			if (submitter.getDepartmentId() == userStatus.getDepartmentId())
			{
				displayName = submitter.getDisplayableUsername();
			}
			else
			{
				displayName = userLabel;
			}
		}
		
		return displayName;
	}
	
}
