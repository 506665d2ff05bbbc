package com.tortelix.viewer.submitters;

import com.tortelix.common.ResourceLoader;
import com.tortelix.protocol.responses.Submitter;
import com.tortelix.protocol.responses.UserStatus;

import org.apache.commons.resources.Messages;

public class SubmitterLabels {

    /**
     * This must stay above the label fields. Static fields initialize in source order, so the
     * labels below would otherwise read a null bundle. The labels are resolved once, when the
     * class loads.
     */
    private static Messages messages = ResourceLoader.getMessages("com.tortelix.viewer.resources.clientViewer", true);

    private static final String crawlerLabel = messages.getMessage("ViewSubmissionsPanel.submitter.text.crawler");
    private static final String lawEnforcementLabel = messages.getMessage("ViewSubmissionsPanel.submitter.text.lawEnforcement");
    private static final String torteLixLabel = messages.getMessage("ViewSubmissionsPanel.submitter.text.tortelix");
    private static final String userLabel = messages.getMessage("ViewSubmissionsPanel.submitter.text.user");

    /**
     * Determines the label to use when displaying the submitter of an image. The choice depends on the kind of
     * submitter, on whether the current user is an admin and on whether both share a department. Labels are taken
     * from the resource bundle.
     */
    public static String describeSubmitter(Submitter submitter, UserStatus userStatus)
    {
        String result = null;

        // A null submitter gets fixed text that does not come from the bundle. userStatus is only
        // read after the crawler check, so from there on it must be non-null.
        if (submitter == null)
            result = "Submitter NOT set!";
        else if (submitter.isCrawler())
            result = crawlerLabel;
        else if (submitter.isLawEnforcement())
        {
            // Admins see the real username. Everyone else gets the generic label.
            if (userStatus.isAdmin())
                result = submitter.getUsername();
            else
                result = lawEnforcementLabel;
        }
        else if (submitter.isTorteLix())
        {
            if (userStatus.isAdmin())
                result = submitter.getUsername();
            else
                result = torteLixLabel;
        }
        else if(submitter.getDepartmentId() == userStatus.getDepartmentId())
        {
            // Department ids are only compared for submitters that matched none of the special
            // kinds above. A mismatch falls through to the generic user label.
            result = submitter.getDisplayableUsername();
        }
        else
            result = userLabel;

        return result;
    }

}
