/*
 * Names a toolbar and carries a visibility flag. MainPanel docks the toolbar under this name only
 * if the flag is true when the panel is built.
 */
package com.tortelix.viewer;

import javax.swing.JToolBar;

public class ToolBarGroup
{
	protected String name;
	protected JToolBar toolBar;
	protected boolean visible;
	
	public ToolBarGroup(String name, JToolBar toolBar, boolean visible)
	{
		this.name = name;
		this.toolBar = toolBar;
		setVisible(visible);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public JToolBar getToolBar()
	{
		return toolBar;
	}

	public void setToolBar(JToolBar toolBar)
	{
		this.toolBar = toolBar;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
}
