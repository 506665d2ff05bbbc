package com.tortelix.viewer;

import com.tortelix.scan.ScanResult;
import com.tortelix.protocol.requests.Category;
import com.tortelix.protocol.requests.KeyholeContainer;
import com.tortelix.viewer.status.CategoryListener;
import com.tortelix.viewer.status.SeedListener;
import com.tortelix.viewer.images.filters.ScaledFilter;

import javax.swing.JPanel;

import org.tigris.toolbar.layouts.DockLayout;

/**
 * KeyholeViewerPanel
 * <p/>
 * <tt>KeyholeViewerPanel</tt> is the display component for
 * <tt>keyhole</tt> images.
 */
@SuppressWarnings({"serial"})
public class KeyholeViewerPanel extends JPanel implements SeedListener, CategoryListener
{
    private ImageViewPanel viewer;

    /**
     * Constructor
     */
    public KeyholeViewerPanel(final ToolBarGroup [] tools)
    {
        super();
        // DockLayout holds the toolbars around the viewer, which takes the center.
        setLayout(new DockLayout(this, 0));
        // A null tools array gives a panel with only the viewer; disabled entries are skipped.
        if (tools != null)
        {
            for (ToolBarGroup tool : tools)
            {
                if (tool.isVisible())
                    add(tool.getToolBar(), tool.getName());
            }
        }
        // Added after the toolbars so the viewer fills the remaining center area.
        add(getViewer(), "Center");
    }

    /**
     * Loads an image from binary data into the image viewer.
     *
     * @param imageData binary data of image file
     */    public void loadImage(byte [] imageData)
    {
        getViewer().setImageFromBytes(imageData);
    }

    /** Create the viewer or return the existing instance
     *
     * @return the display component for the image
     */
    private ImageViewPanel getViewer()
    {
        // Created once on first use, so every method here works on the same viewer instance.
        if (viewer == null)
        {
            viewer = new ImageViewPanel();
            // Starting view: width 200, height -1 and zoom 1.
            viewer.setTargetHeight(-1);
            viewer.setTargetWidth(200);
            viewer.setZoom(1);
        }
        return viewer;
    }

    /**
     * Updates the viewer with the specified <tt>keyhole</tt>
     * container data.
     *
     * @param container keyhole mask data
     */
    public void loadContainer(KeyholeContainer container)
    {
        getViewer().getImageContext().loadContainer(container);
        // Repaints so the loaded keyholes are shown right away.
        getViewer().repaint();
    }

    /**
     * Sets the display area of the image viewer component.
     *
     * @param viewWidth the width of the view
     * @param viewHeight the height of the view
     */
    public void setDimensions(int viewWidth, int viewHeight)
    {
        getViewer().setTargetSize(viewWidth, viewHeight);
    }

    /**
     * Zooms into/out of the image by the passed
     * factor.
     *
     * @param factor the zoom factor
     */
    public void setZoom(int factor)
    {
        getViewer().setZoom(factor);
    }

    /**
     * Returns the <tt>keyhole</tt> container that
     * defines the visible regions of the selected
     * category.
     *
     * @param description short text description of the
     * keyhole list.
     * @return container with keyhole mask data.
     */
    public KeyholeContainer getContainer(String description)
    {
        return getViewer().getImageContext().createContainer(description);
    }

    /** Resets the mode of the image viewer */
    public void reset()
    {
        getViewer().toggleKeyholeEditing();
    }

    /**
     * Sets the type of filter used when displaying
     * the current image.
     *
     */
    public void setFilter(ScaledFilter blur)
    {
        getViewer().setScaleFilter(blur);
    }

    /**
     * Sets the keyhole size of the image viewer.
     *
     * @param size the keyhole size
     */
    public void setKeyholeSize(int size)
    {
        getViewer().setKeyholeSize(size);
    }

    /**
     * Tells the viewer to load its context from the given data.
     *
     * @param imageData the data to load
     */
    public void onResultSelected(ScanResult imageData)
    {
        getViewer().setRecord(imageData);
    }

    // Any category selection clears the viewer's image context, which drops its image and
    // keyholes.
    public void onCategorySelected(Category category)
    {
        // clear the image context of the viewer
        getViewer().setImageContext((KeyholeDocument)null);
    }

    /**
     * Passes the data to the image viewer.
     */
    public void removeLayer(ScanResult data)
    {
        getViewer().setRecord(data);
    }

    public void fitToView()
    {
        getViewer().resetZoom();
    }

}
