/*
 * Thumbnail that ThumbnailFactory builds for CachedFileEntry results that are not videos; it keeps
 * ThumbnailPanel's behaviour.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.scan.ScanResult;
import com.tortelix.viewer.images.filters.ScaledFilter;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Thumbnail for cached file entries that are not videos
 */
public class DefaultThumbnail extends ThumbnailPanel {
    private static final long serialVersionUID = 4279600983085177755L;
    private final static Color lightYellow =  new Color(255,255,204);

    public DefaultThumbnail(ScanResult scanResult, Dimension size, ScaledFilter filter){
        super(scanResult, size, filter);
    }

    /**
     * Delegates, so the background is the one ThumbnailPanel chooses.
     */
    @Override
    protected Color getBackgroundColor() {
        return super.getBackgroundColor();
    }

}
