/*
 * Selects an image with two tags, then one without, then the first again. The panel's table must
 * show two rows at the end, and the image's own tag list must still hold two entries. table finds
 * the panel's table depth-first.
 */
package com.tortelix.viewer.panels;

import static org.junit.Assert.assertEquals;

import com.tortelix.common.metadata.TagEntry;
import com.tortelix.scan.ScanResult;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.Test;

public class ExifViewerPanelTest {

    @Test
    public void anImagesTagsShowEachTimeItIsSelected() {
        ExifViewerPanel panel = new ExifViewerPanel();
        ScanResult jpeg = new ScanResult(1);
        jpeg.setTagList(new ArrayList<TagEntry>(Arrays.asList(new TagEntry("IFD0", "Make", "TestMake"),
                new TagEntry("IFD0", "Orientation", "6"))));

        panel.onResultSelected(jpeg);
        panel.onResultSelected(new ScanResult(2)); // an image without tags
        panel.onResultSelected(jpeg);

        // The result still holds exactly two tags, so showing them neither added to nor emptied
        // its list.
        assertEquals(2, jpeg.getTagList().size());
        assertEquals(2, table(panel).getRowCount());
    }

    private static JTable table(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JTable) {
                return (JTable) child;
            }
            // A child's subtree is searched once to test for a table and again to return it.
            if (child instanceof Container && table((Container) child) != null) {
                return table((Container) child);
            }
        }
        return null;
    }
}
