/*
 * Builds a Swing panel that docks each visible toolbar group under its name and puts one image
 * view in the center. Submission, container, filter, size and mode calls are forwarded to that
 * view. The view is created lazily by getView, so every method reaches it through getView and
 * never sees it null.
 */
package com.tortelix.viewer;

import com.tortelix.images.ImageSubmission;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.viewer.images.filters.ScaledFilter;
import com.tortelix.viewer.listeners.Clearable;
import com.tortelix.viewer.listeners.SubmissionListener;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.tigris.toolbar.layouts.DockLayout;

public class MainPanel extends JPanel implements SubmissionListener, Clearable
{
	private ImageViewPanel view;
	
	public MainPanel(ToolBarGroup[] groups)
	{
		setLayout(new DockLayout(this, 0));
		
		for(ToolBarGroup group : groups)
		{
			// Visibility is read only here, so changing a group's flag later does not add or
			// remove its toolbar.
			if(group.isVisible())
				add(group.getName(), group.getToolBar());
		}
		
		add(getView(), BorderLayout.CENTER);
		
		
	}
	
	private ImageViewPanel getView()
	{
		// On first use the view is set to a target width of 200, a target height of -1, rotation 1
		// and a black line border.
		if (view == null)
		{
			view = new ImageViewPanel();
			view.setTargetHeight(-1);
			view.setTargetWidth(200);
			view.setRotation(1);
			view.setBorder(BorderFactory.createLineBorder(Color.black));
		
		}
		return view;
	}
	
	public void showContainer(KeyholeContainer container)
	{
		getView().getImageContext().importContainer(container);
		getView().repaint();
	}

	public void setPosition(int x, int y)
	{
		getView().setTargetSize(x, y);
	}


	public void setMode(int mode)
	{
		getView().setRotation(mode);
	}


	public KeyholeContainer findContainer(String imageId)
	{
		return getView().getImageContext().exportContainer(imageId);
	}

	public void reset()
	{
		getView().toggleKeyholeEditing();
	}


	public void setFilter(ScaledFilter filter)
	{
		getView().setScaleFilter(filter);
	}


	public void setIndex(int keyholeSize)
	{
		getView().setKeyholeSize(keyholeSize);
	}


	public void addImage(ImageSubmission item)
	{
		getView().loadRecord(item);
	}

	public void clear()
	{
		// The cast picks the KeyholeImage overload of setImageContext for the null argument.
		getView().setImageContext((KeyholeImage)null);
	}
	
	public void setSubmission(ImageSubmission record)
	{
		getView().setRecord(record);
	}


	public void refresh()
	{
		getView().resetZoom();
	}

}
