/*
 * Shows a file chooser that starts at the given file and has a specification panel as its
 * accessory, and getReportInfo returns the specification read back from that panel.
 */
package com.tortelix.viewer.report;

import java.io.File;

import javax.swing.JFileChooser;

public class ReportFileChooser extends JFileChooser {

	private	AbstractSpecificationPanel accessory = null;

	public ReportFileChooser(File file, AbstractSpecificationPanel accessory) {
		super(file);
		this.accessory = accessory;
		this.setAccessory(accessory);
	}

	public com.tortelix.viewer.report.model.ReportSpecification getReportInfo() {
		return accessory.getSpecification();
	}
	
	public File getSelectedFile2() {
		return getSelectedFile();
	}


}
