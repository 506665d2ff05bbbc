/*
 * Defines a two-phase setup for panels that edit a report specification. The constructor stores
 * the specification and loads it; the first addNotify builds the components and then loads it
 * again so they show it.
 */
package com.tortelix.viewer.report;

import com.tortelix.viewer.report.model.ReportSpecification;

import javax.swing.JPanel;

/**
 * Base of the panels that edit a ReportSpecification, shown in the report dialog and as the
 * accessory of the report file chooser.
 * <p>
 * The specification is handed to loadSpecification while the panel is constructed, and again once
 * the layout is built: the layout is built later, once, when the panel is first added to a
 * displayable container, so a subclass has its own constructor arguments in place by the time
 * buildLayout runs.
 */
public abstract class AbstractSpecificationPanel extends JPanel {

	/**
	 * Guards against a second build when the panel is removed and added again; it is only read and
	 * set in addNotify.
	 */
	private boolean layoutBuilt;
	private final ReportSpecification specification;

	public AbstractSpecificationPanel(ReportSpecification specification) {
		super();
		this.specification = specification;
		// This runs before the subclass constructor body, so the subclass's own fields are still
		// unset and its components do not exist yet; implementations must cope with both.
		loadSpecification(specification);
	}

	/**
	 * Builds the layout before the children are made displayable, and applies the specification
	 * to it; only the first call builds it.
	 */
	@Override
	public void addNotify() {
		if (!layoutBuilt) {
			layoutBuilt = true;
			buildLayout();
			loadSpecification(specification);
		}
		// super.addNotify comes after the build so the new children are made displayable together
		// with the panel.
		super.addNotify();
	}

	/**
	 * Adds the panel's components. Runs once, on the event thread, when the panel is first shown.
	 */
	protected abstract void buildLayout();

	/**
	 * Takes the specification the panel starts from. Called from the constructor, before
	 * buildLayout, and again after it.
	 */
	public abstract void loadSpecification(ReportSpecification specification);

	/**
	 * The specification as currently chosen in the panel.
	 */
	public abstract ReportSpecification getSpecification();
}
