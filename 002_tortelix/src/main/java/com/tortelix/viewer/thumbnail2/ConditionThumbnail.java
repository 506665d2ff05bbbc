/*
 * Thumbnail for FileItem results that colours its background by the item's condition code and
 * otherwise behaves like ThumbnailPanel.
 */
package com.tortelix.viewer.thumbnail2;

import com.tortelix.model.FileItem;
import com.tortelix.viewer.images.filters.ScaledFilter;

import java.awt.Color;
import java.awt.Dimension;

public class ConditionThumbnail extends ThumbnailPanel {

    private static final long serialVersionUID = -7724477051414556722L;

    private final static Color greenColor = Color.green;
    private final static Color blueColor = Color.blue;
    private final static Color pinkColor = Color.pink;
    private final static Color redColor = Color.red;

    public ConditionThumbnail(FileItem scanResult, Dimension size, ScaledFilter filter){
        super(scanResult, size, filter);
    }

    @Override
    protected Color getBackgroundColor(){
        // Condition 1 maps to green, 2 to blue and 3 to pink. Any other value, such as 0 or 4,
        // falls through to red. The cast relies on the constructor accepting only a FileItem.
        switch (((FileItem)getFile()).getCondition()){
            case 1: return greenColor;
            case 2: return blueColor;
            case 3: return pinkColor;
            default:
                return redColor;
        }
    }

    @Override
    protected String getDetailsText() {
        return super.getDetailsText();
    }


}
