/*
 * Adds nothing to ReportSpecificationPanel. It passes the specification and the extended-options
 * flag straight to its constructor, giving the PDF chooser a panel type of its own.
 */
package com.tortelix.viewer.report;

import com.tortelix.viewer.report.model.ReportSpecification;

/**
 * Section panel of the PDF file chooser for a report whose sections were already chosen: its boxes
 * start from the given specification, with the extended options.
 */
public class PdfSpecificationPanel extends ReportSpecificationPanel {

	public PdfSpecificationPanel(ReportSpecification specification, boolean extendedOptions) {
		super(specification, extendedOptions);
	}
}
