/*
 * Calls ImageInfoPanel.onToggle with true and then false, then checks the panel's full view. The
 * panel must hold a single child, and among the texts of every JLabel inside it the create-date
 * heading must appear twice and the last-accessed heading once.
 */
package com.tortelix.viewer.panels;

import static org.junit.Assert.assertEquals;

import com.tortelix.common.ResourcesSingleton;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

import org.apache.commons.resources.Messages;
import org.junit.Test;

public class ImageInfoPanelTest {

    /**
     * The headings are loaded from the viewer's resource bundle, so they are compared by their
     * localized text rather than by key.
     */
    private static final Messages messages =
            ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

    @Test
    public void afterAModeChangeTheFullViewShowsEachDateOnceUnderItsHeading() {
        ImageInfoPanel panel = new ImageInfoPanel();
        // the main window calls onToggle at each login
        panel.onToggle(true);
        panel.onToggle(false);

        // A single direct child shows that the two toggles left one view in the panel, not one
        // view per call.
        assertEquals(1, panel.getComponentCount());
        List<String> headings = texts(panel, new ArrayList<String>());
        // the cache's and the file's create dates, and the file's last access
        assertEquals(2, Collections.frequency(headings, messages.getMessage("ImageInfoPanel.text.label.createDate")));
        assertEquals(1, Collections.frequency(headings, messages.getMessage("ImageInfoPanel.label.text.lastAccessedDate")));
    }

    /**
     * This collects the text of every JLabel at any depth in component order. A JLabel is a
     * Container too, but its children are not searched.
     */
    private static List<String> texts(Container container, List<String> texts) {
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel) {
                texts.add(((JLabel) c).getText());
            } else if (c instanceof Container) {
                texts((Container) c, texts);
            }
        }
        return texts;
    }
}
