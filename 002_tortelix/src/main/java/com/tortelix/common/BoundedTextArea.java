/*
 * Funnels every append onto the event thread, then trims the document from the front to maxLines
 * and moves the caret to the end. Reading and trimming happen together in appendBounded, which
 * only runs on the event thread.
 */
package com.tortelix.common;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * A text area that keeps only its last lines: appending beyond maxLines drops the oldest lines,
 * and the caret follows the end so a scroll pane shows the newest text. Appends may come from any
 * thread; the change is made on the event thread.
 */
public class BoundedTextArea extends JTextArea {

    private final int maxLines;

    /**
     * @param rows visible rows
     * @param columns visible columns
     * @param maxLines lines kept; 0 or less keeps everything
     */
    public BoundedTextArea(int rows, int columns, int maxLines) {
        super(rows, columns);
        this.maxLines = maxLines;
        setEditable(false);
    }

    public void append(final String text) {
        if (SwingUtilities.isEventDispatchThread()) {
            appendBounded(text);
        } else {
            // invokeLater runs appends from other threads in the order they were posted, so lines
            // are not reordered.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    appendBounded(text);
                }
            });
        }
    }

    private void appendBounded(String text) {
        super.append(text);
        if (maxLines > 0) {
            // getLineCount counts an empty last line after a final newline, so text ending in a
            // newline shows maxLines minus one lines of text.
            int excess = getLineCount() - maxLines;
            if (excess > 0) {
                try {
                    // Example: maxLines 3 with 5 lines gives excess 2. getLineEndOffset(1) is the
                    // end of the second line, including its newline, so the removal leaves the
                    // last 3 lines.
                    getDocument().remove(0, getLineEndOffset(excess - 1));
                } catch (BadLocationException e) {
                    // the offsets come from the document itself
                }
            }
        }
        // Done after trimming, so the caret is at the real end and a scroll pane follows the
        // newest text.
        setCaretPosition(getDocument().getLength());
    }
}
