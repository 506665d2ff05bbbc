package com.tortelix.viewer.report;

import com.tortelix.viewer.report.model.ReportSpecification;

import javax.swing.JPanel;

/**
 * Base of the panels that edit a ReportSpecification, shown in the report dialog and as the
 * accessory of the report file chooser.
 * <p>
 * The specification is handed to loadSpecification while the panel is constructed. The layout is
 * built later, once, when the panel is first added to a displayable container, so a subclass has
 * its own constructor arguments in place by the time buildLayout runs.
 */
public abstract class AbstractSpecificationPanel extends JPanel {

	private boolean layoutBuilt;

	public AbstractSpecificationPanel(ReportSpecification specification) {
		super();
		loadSpecification(specification);
	}

	/**
	 * Builds the layout before the children are made displayable; only the first call builds it.
	 */
	@Override
	public void addNotify() {
		if (!layoutBuilt) {
			layoutBuilt = true;
			buildLayout();
		}
		super.addNotify();
	}

	/**
	 * Adds the panel's components. Runs once, on the event thread, when the panel is first shown.
	 */
	protected abstract void buildLayout();

	/**
	 * Takes the specification the panel starts from. Called from the constructor, before
	 * buildLayout, so an implementation must not rely on its components.
	 */
	public abstract void loadSpecification(ReportSpecification specification);

	/**
	 * The specification as currently chosen in the panel.
	 */
	public abstract ReportSpecification getSpecification();
}
