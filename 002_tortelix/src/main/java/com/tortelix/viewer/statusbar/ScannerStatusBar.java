/*
 * Status bar view that places seven CounterPanels left to right inside a lowered bevel: files,
 * images, analyzed and queried counts, start time, elapsed time and a free-text message. Label
 * texts are read once from a resource bundle when the class is initialised. A state code (ready,
 * running, paused or finished) selects the background colour and gates elapsed-time updates. The
 * panel getters create panels lazily, and buildLayout calls all of them.
 */
package com.tortelix.viewer.statusbar;

import com.tortelix.common.ResourcesSingleton;

import java.awt.Color;
import java.awt.FlowLayout;
import java.sql.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

import org.apache.commons.resources.Messages;

public class ScannerStatusBar extends StatusView {

    private static final Color runningColor = new Color(126,205,251);
    private static final Color pausedColor = Color.yellow;
    /**
     * readyColor reuses the same panel background, so ready and finished look the same.
     */
    private static final Color finishedColor = UIManager.getColor("JPanel.background");
    private static final Color readyColor = finishedColor;

    /**
     * Static fields initialise in textual order, so messages must stay above the label constants
     * that read from it.
     */
    private static Messages messages = ResourcesSingleton.getResources("com.tortelix.viewer.resources.clientViewer", true);

    private static final String startTimeLabel = messages.getMessage("ScannerStatusBar.label.text.time.start");
    private static final String elapsedTimeLabel = messages.getMessage("ScannerStatusBar.label.text.time.elapsed");
    private static final String filesLabel = messages.getMessage("ScannerStatusBar.label.text.status.files");
    private static final String imagesLabel = messages.getMessage("ScannerStatusBar.label.text.status.images");
    private static final String analyzedLabel = messages.getMessage("ScannerStatusBar.label.text.status.analyzed");
    private static final String queriedLabel = messages.getMessage("ScannerStatusBar.label.text.status.queried");

    private static final short STATE_READY = 0;
    private static final short STATE_RUNNING = 1;
    private static final short STATE_PAUSED = 2;
    private static final short STATE_FINISHED = 3;

    private CounterPanel filesPanel;
    private CounterPanel imagesPanel;
    private CounterPanel analyzedPanel;
    private CounterPanel queriedPanel;
    private CounterPanel startTimePanel;
    private CounterPanel elapsedPanel;
    private CounterPanel messagePanel;

    /**
     * Starts in the ready state; only setRunning allows elapsed updates.
     */
    private short state = STATE_READY;

    public ScannerStatusBar() {
        super();
        buildLayout();
    }

    private void buildLayout() {
        // Uses zero horizontal and vertical gaps, so the spacing between items comes from each
        // CounterPanel's own FlowLayout.
        setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));

        add(getFilesPanel());
        add(getImagesPanel());
        add(getAnalyzedPanel());
        add(getQueriedPanel());
        add(getStartTimePanel());
        add(getElapsedPanel());
        add(getMessagePanel());

        setBorder(BorderFactory.createLoweredBevelBorder());
    }

    private CounterPanel getMessagePanel() {
        if (messagePanel == null) {
            messagePanel = new CounterPanel();
        }
        return messagePanel;
    }

    private CounterPanel getElapsedPanel() {
        if (elapsedPanel == null) {
            // Widths are in '#' characters: 8 for elapsed time, to fit the eight characters of
            // HH:MM:SS, 11 for start time and 9 for each count.
            elapsedPanel = new CounterPanel(elapsedTimeLabel, 8);
        }
        return elapsedPanel;
    }

    private CounterPanel getStartTimePanel() {
        if (startTimePanel == null) {
            startTimePanel = new CounterPanel(startTimeLabel, 11);
        }
        return startTimePanel;
    }

    private CounterPanel getQueriedPanel() {
        if (queriedPanel == null) {
            queriedPanel = new CounterPanel(queriedLabel, 9);
        }
        return queriedPanel;
    }

    private CounterPanel getAnalyzedPanel() {
        if (analyzedPanel == null) {
            analyzedPanel = new CounterPanel(analyzedLabel, 9);
        }
        return analyzedPanel;
    }

    private CounterPanel getImagesPanel() {
        if (imagesPanel == null) {
            imagesPanel = new CounterPanel(imagesLabel, 9);
        }
        return imagesPanel;
    }

    private CounterPanel getFilesPanel() {
        if (filesPanel == null) {
            filesPanel = new CounterPanel(filesLabel, 9);
        }
        return filesPanel;
    }

    @Override
    public void setElapsedTime(long elapsedTime) {
        // In the ready, paused or finished state the value is ignored, so the display keeps its
        // last shown time.
        if (isRunningState(state)) {
            getElapsedPanel().setElapsedSeconds(elapsedTime);
        }
    }

    private boolean isRunningState(short state) {
        return (state == STATE_RUNNING);
    }

    /**
     * Switches to the finished state without changing the background colour. Elapsed updates stay
     * ignored until setRunning.
     */
    @Override
    public void reset() {
        state = STATE_FINISHED;
        repaint();
    }

    @Override
    public void setFilesCount(AtomicInteger filesCount) {
        getFilesPanel().setValue(filesCount.get());
    }

    @Override
    public void setAnalyzedCount(AtomicInteger analyzedCount) {
        getAnalyzedPanel().setValue(analyzedCount.get());
    }

    @Override
    public void setImagesCount(AtomicInteger imagesCount) {
        getImagesPanel().setValue(imagesCount.get());
    }

    @Override
    public void setMessage(String message) {
        getMessagePanel().setValue(message);
    }

    @Override
    public void setQueriedCount(AtomicInteger queriedCount) {
        getQueriedPanel().setValue(queriedCount.get());
    }

    @Override
    public void setStartTime(long currentTimeMillis) {
        // java.sql.Date extends java.util.Date, so CounterPanel's Date overload is chosen and the
        // value is shown as a time of day.
        getStartTimePanel().setValue(new Date(currentTimeMillis));
    }

    @Override
    public void setRunning() {
        state = STATE_RUNNING;
        setBackground(runningColor);
        repaint();
    }

    @Override
    public void setPaused() {
        state = STATE_PAUSED;
        setBackground(pausedColor);
        repaint();
    }

    @Override
    public void setFinished() {
        state = STATE_FINISHED;
        setBackground(finishedColor);
        repaint();
    }

    /**
     * Not declared in StatusView, so callers need a ScannerStatusBar reference to reach it.
     */
    public void setNormal() {
        state = STATE_READY;
        setBackground(readyColor);
        repaint();
    }
}
