/*
 * Thumbnail used for video cache entries and ComputerInfo results. It paints a fixed blue
 * background and returns the same video icon from both icon hooks, ignoring the scan result and
 * filter passed in.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.common.ResourceLoader;
import com.tortelix.scan.ScanResult;
import com.tortelix.viewer.images.filters.ScaledFilter;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Icon;

/**
 * Thumbnail that always shows the video icon in place of the image
 */
public class VideoThumbnail extends ThumbnailPanel{
    private static final long serialVersionUID = -7171826712498848865L;
    /**
     * RGB 51, 153, 255, shared by every instance.
     */
    private final static Color backgroundColor = new Color (51, 153, 255);
    /**
     * Loaded once for the class, so all thumbnails share this single Icon.
     */
    private static final Icon videoIcon = ResourceLoader.loadIcon("/com/tortelix/viewer/images/video.gif");

    public VideoThumbnail(ScanResult scanResult, Dimension size, ScaledFilter filter){
        super(scanResult, size, filter);
    }

    @Override
    protected Color getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    protected Icon getIconOrPlaceholder(ScanResult scanResult, ScaledFilter filter){
        return videoIcon;
    }

    @Override
    protected Icon getChangedIconOrPlaceholder(ScanResult scanResult, ScaledFilter filter){
        return videoIcon;
    }

    @Override
    protected String getDetailsText() {
        return super.getDetailsText();
    }
}
