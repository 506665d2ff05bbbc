/*
 * Checks that ReportSpecificationPanel, once addNotify has laid it out, gives back through
 * getSpecification the sections it was built from. It also checks that SuspectInfoPanel returns
 * the report name it was given. Each test builds a fresh panel, so the tests share nothing.
 */
package com.tortelix.viewer.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortelix.viewer.report.model.ReportSpecification;

import org.junit.Test;

public class ReportSpecificationPanelTest {

    @Test
    public void boxesStartFromTheChosenSections() {
        ReportSpecification chosen = new ReportSpecification();
        chosen.setIncludeSystem(true);
        chosen.setIncludeIndecent(true);

        // as Manage reports > Create builds it for a saved report
        ReportSpecificationPanel panel = new ReportSpecificationPanel(chosen, true);
        panel.addNotify(); // builds the layout, as showing it in the file chooser does

        // getSpecification is read only after addNotify, and sections left unset in the chosen
        // specification must come back false.
        ReportSpecification shown = panel.getSpecification();
        assertTrue(shown.getIncludeSystem());
        assertTrue(shown.getIncludeIndecent());
        assertFalse(shown.getIncludeSexualResults());
        assertFalse(shown.getIncludeLocation());
    }

    @Test
    public void printThumbnailsIsKeptAndReachesThePdf() {
        ReportSpecification chosen = new ReportSpecification();
        chosen.setIncludeScanResult(true); // the flag a stored report keeps

        ReportSpecificationPanel panel = new ReportSpecificationPanel(chosen, true);
        panel.addNotify();

        ReportSpecification shown = panel.getSpecification();
        assertTrue(shown.getIncludeScanResult());
        // Only includeScanResult was set, yet includeSpec must come back true, so the returned
        // specification has to set it from that flag.
        assertTrue(shown.getIncludeSpec()); // the flag ScanReportPdf prints thumbnails from
    }

    @Test
    public void theNameOfASavedReportIsShownAndKept() {
        // as the Create report dialog builds it for a saved report
        assertEquals("Case 12", new SuspectInfoPanel("Case 12", null, null).getReportName());
    }
}
