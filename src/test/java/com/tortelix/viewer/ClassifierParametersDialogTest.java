/*
 * Checks that ClassifierParametersDialog leaves its ImageClassifierConfig untouched when Apply
 * Next Time fails on a non-numeric field and the user then cancels. The dialog has no owner
 * window. Its text fields are found among the direct children of its content pane, and its buttons
 * are found by their labels.
 */
package com.tortelix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tortelix.common.ImageClassifierConfig;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The filter criteria dialog that the Controller opens on the classifier's own config.
 */
public class ClassifierParametersDialogTest {

    @Test
    public void applyWithABadFieldThenCancelLeavesTheConfigAsItWas() {
        ImageClassifierConfig config = new ImageClassifierConfig();
        // The width is read before the dialog is built so that the last assertion can show that
        // the failed apply wrote nothing into the config.
        int width = config.getWidthThreshold();
        ClassifierParametersDialog dialog = new ClassifierParametersDialog(null, config);
        try {
            List<JTextField> fields = new ArrayList<JTextField>();
            // Only the content pane's direct children are scanned, so a text field nested in a
            // sub-panel would not be collected.
            for (Component c : dialog.getContentPane().getComponents()) {
                if (c instanceof JTextField) {
                    fields.add((JTextField) c);
                }
            }
            // the width comes first; a later field holds no number
            fields.get(0).setText(Integer.toString(width + 7));
            // "x" cannot be parsed as an integer, so the apply is expected to throw
            // NumberFormatException out of doClick.
            fields.get(fields.size() - 1).setText("x");
            try {
                button(dialog, "Apply Next Time").doClick();
                fail("the bad field was accepted");
            } catch (NumberFormatException expected) {
            }
            button(dialog, "Cancel").doClick();

            assertEquals(ClassifierParametersDialog.CANCEL_RESULT, dialog.getResult());
            assertEquals(width, config.getWidthThreshold());
        } finally {
            dialog.dispose();
        }
    }

    private static JButton button(ClassifierParametersDialog dialog, String text) {
        for (Component c : dialog.getContentPane().getComponents()) {
            if (c instanceof JButton && text.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
        }
        // The missing label is carried in the error, so a failure names the button that was not
        // found.
        throw new AssertionError(text);
    }
}
