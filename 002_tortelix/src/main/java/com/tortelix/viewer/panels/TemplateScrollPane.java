package com.tortelix.viewer.panels;

import javax.swing.JScrollPane;

/**
 * A scroll pane that subclasses can set up by overriding {@link #setUp()}.
 */
public class TemplateScrollPane extends JScrollPane {

	public TemplateScrollPane() {
		super();
		// setUp runs from this constructor, before a subclass's own field initializers.
		setUp();
	}

	protected void setUp() {
	}
	
}
