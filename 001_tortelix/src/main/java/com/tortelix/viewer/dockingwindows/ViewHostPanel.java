package com.tortelix.viewer.dockingwindows;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Wraps a view inside a JPanel so it can be placed on a frame, toolbar,
 * or other wrapper and the layout routines of the wrapper will work.
 */
public class ViewHostPanel extends JPanel {
	/** the wrapped view */
	private ScanDirectorySelectionToolbar view;

	/**
	 * c'tor
	 */
	public ViewHostPanel(ScanDirectorySelectionToolbar view) {
		this.setView(view);

		// A LEADING flow keeps the view at its preferred size at the start edge instead of
		// stretching it to the panel.
		this.setLayout(new FlowLayout(FlowLayout.LEADING));

		this.add(view);
	} // ViewHostPanel()


	/**
	 * @return the view
	 */
	public ScanDirectorySelectionToolbar getView() {
		return this.view;
	} // getView()


	/**
	 * @param view the view to set
	 */
	public void setView(ScanDirectorySelectionToolbar view) {
		// This only replaces the field. The component added in the constructor stays in the panel.
		this.view = view;
	} // setView()

} // ViewHostPanel
