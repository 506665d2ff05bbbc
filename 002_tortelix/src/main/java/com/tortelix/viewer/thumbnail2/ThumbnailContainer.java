/*
 * Wraps one ThumbnailViewerPane with an optional toolbar docked above it, and forwards sorting,
 * thumbnail, reload, clear, colour and selection calls to that pane.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.scan.ScanResult;
import com.tortelix.protocol.requests.Category;
import com.tortelix.viewer.ImageListManager;

import java.awt.Color;

import javax.swing.JPanel;

import org.tigris.toolbar.layouts.DockLayout;

/**
 * This container keeps a common UI for each category, eg the toolbar etc
 */
public class ThumbnailContainer extends JPanel{
    private ThumbnailViewerPane view;

    public ThumbnailContainer(ThumbnailToolbar toolbar){
        // DockLayout puts the pane in "Center" and, when a toolbar is given, the toolbar in
        // "North". A null toolbar leaves the pane on its own.
        setLayout(new DockLayout(this, 0));
        view = new ThumbnailViewerPane(toolbar);
        add(view, "Center");
        if (toolbar != null) {
            add(toolbar, "North");
        }
    }

    public void setSortMode(ImageListManager mode){
        getView().setViewState(mode);
    }

    public void addThumbnail(int offset, ScanResult scanResult, int total, Category category){
        // The pane takes the result before the offset, so the first two arguments swap places
        // here.
        getView().addThumbnail(scanResult, offset, total, category);
    }

    public ThumbnailViewerPane getView(){
        return view;
    }

    public void reloadView(){
        getView().onCategoryChanged();
    }

    public void clearView(){
        // Clearing is done through the pane's refreshHost.
        getView().refreshHost();
    }

    public void setViewColor(Color color){
        view.setPanelColor(color);
    }

    /**
     * @return - The selected item of the view
     */
    public ScanResult getSelectedItem(){
        return view.getSelectedImage();
    }
}
