package com.tortelix.viewer.report;

import com.tortelix.viewer.report.model.ReportSpecification;

/**
 * Section panel of the PDF file chooser for a report whose sections were already chosen. Unlike
 * the plain ReportSpecificationPanel, which starts with every box clear, its boxes start from the
 * given specification; after that the boxes decide, as in the plain panel.
 */
public class PdfSpecificationPanel extends ReportSpecificationPanel {

	/**
	 * Set from the superclass constructor, so these fields have no initializers that would reset
	 * them afterwards.
	 */
	private ReportSpecification presetSpecification;
	private boolean buildingLayout;

	public PdfSpecificationPanel(ReportSpecification specification, boolean extendedOptions) {
		super(specification, extendedOptions);
	}

	@Override
	public void loadSpecification(ReportSpecification specification) {
		this.presetSpecification = specification;
	}

	/**
	 * The superclass layout applies whatever getSpecification returns to its boxes, so while the
	 * layout is built the preset is returned.
	 */
	@Override
	protected void buildLayout() {
		buildingLayout = true;
		try {
			super.buildLayout();
		} finally {
			buildingLayout = false;
		}
	}

	@Override
	public ReportSpecification getSpecification() {
		if (buildingLayout && presetSpecification != null) {
			return presetSpecification;
		}
		return super.getSpecification();
	}
}
