/*
 * Tracks four scan counters and an elapsed-time clock, and pushes each change to a
 * ScannerStatusBar created in the constructor. Each increment or file-count update checks
 * isFinished. While finished or stopped, every such call runs stopAndNotify, which halts the
 * clock, marks the view finished and calls each listener again. A Swing timer refreshes the
 * elapsed display once a second. Pausing banks the seconds run so far in elapsedSeconds, and the
 * next startTimer continues from that total. reset clears the flags and counters and restarts the
 * clock from zero.
 */
package com.tortelix.viewer.statusbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;

/**
 * A status bar controller, which manages the various counters, etc.
 */
public class DefaultStatusController extends StatusController {

    /**
     * The view receives the AtomicInteger holders themselves and reads the current value from
     * each.
     */
    protected AtomicInteger filesCount = new AtomicInteger(0);
    protected AtomicInteger analyzedCount = new AtomicInteger(0);
    protected AtomicInteger imagesCount = new AtomicInteger(0);
    protected AtomicInteger queriedCount = new AtomicInteger(0);

    /**
     * startTime is the wall-clock millisecond of the latest startTimer call. elapsedSeconds holds
     * whole seconds banked from earlier runs by a pause, and stopTimer clears it.
     */
    private long startTime;
    private long elapsedSeconds;

    private Timer timer;

    protected StringBuilder buffer = new StringBuilder();

    /**
     * finished is set by both stop and finishWithCount, stopped only by stop, and reset clears
     * both.
     */
    private boolean finished;
    private boolean stopped = false;

    public DefaultStatusController() {
        super();
        initView();
    }

    private void initView() {
        setView(new ScannerStatusBar());
    }

    private void updateImages(int count) {
        imagesCount.set(count);
        getView().setImagesCount(imagesCount);
    }

    public void setFilesCount(int count) {
        filesCount.set(count);
        getView().setFilesCount(filesCount);

        if (isFinished()) {
            stopAndNotify();
        }
    }

    private void updateAnalyzed(int count) {
        analyzedCount.set(count);
        getView().setAnalyzedCount(imagesCount);
    }

    private void updateQueried(int count) {
        queriedCount.set(count);
        getView().setQueriedCount(imagesCount);
    }

    public void incrementFiles() {
        filesCount.incrementAndGet();
        getView().setFilesCount(filesCount);

        if (isFinished()) {
            stopAndNotify();
        }
    }

    public void incrementImages() {
        imagesCount.incrementAndGet();
        getView().setImagesCount(imagesCount);

        if (isFinished()) {
            stopAndNotify();
        }
    }

    public void incrementAnalyzed() {
        analyzedCount.incrementAndGet();
        getView().setAnalyzedCount(analyzedCount);

        if (isFinished()) {
            stopAndNotify();
        }
    }

    public void incrementQueried() {
        queriedCount.incrementAndGet();
        getView().setQueriedCount(queriedCount);

        if (isFinished()) {
            stopAndNotify();
        }
    }

    /**
     * The flags are set before stopAndNotify, so listeners that call isFinished see true. The
     * message is cleared last.
     */
    public void stop() {
        finished = true;
        stopped = true;
        stopAndNotify();
        setMessage(null);
    }

    /**
     * Sets the images, queried and analyzed counts to the given value and leaves the files count
     * unchanged. It then finishes without marking the run as stopped.
     */
    public void finishWithCount(int fileCount) {
        updateImages(fileCount);
        updateQueried(fileCount);
        updateAnalyzed(fileCount);

        finished = true;
        stopped = false;
        stopAndNotify();
    }

    public boolean isFinished() {
        if (stopped) {
            return true;
        }

        return finished;
    }

    /**
     * The flags are cleared before setFilesCount(0), so that call does not trigger stopAndNotify.
     * stopTimer zeroes the banked seconds before startTimer, so the clock starts again at 0.
     */
    public void reset() {
        finished = false;
        stopped = false;

        updateImages(0);
        updateAnalyzed(0);
        updateQueried(0);
        setFilesCount(0);

        getView().reset();

        stopTimer();
        startTimer();
    }

    public void startTimer() {
        // Marking running comes first, because the view ignores elapsed-time updates unless it is
        // in the running state, and updateElapsed runs just below.
        markRunning();
        startTime = System.currentTimeMillis();
        getView().setStartTime(startTime);

        //Update right away
        updateElapsed();

        if (timer != null) {
            timer.stop();
        }
        // A javax.swing.Timer fires on the event dispatch thread, so the view updates happen on
        // the Swing thread.
        timer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent aActionEvent) {
                updateElapsed();
            }
        });

        timer.start();
    }

    /**
     * Pausing with no active timer does nothing. Fractional seconds are dropped at each pause: a
     * run of 2.9 s banks 2.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            if (timer != null) {
                timer.stop();
                elapsedSeconds = computeElapsed();
                timer = null;

                markPaused();
            }
        } else {
            markRunning();
            startTimer();
        }
    }

    /**
     * Discards the accumulated pause time, so the next start counts from zero. When no timer is
     * active, it only discards the accumulated time.
     */
    public void stopTimer() {
        elapsedSeconds = 0;
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    private void markRunning() {
        getView().setRunning();
    }

    private void markPaused() {
        getView().setPaused();
    }

    /**
     * Goes through stopTimer, so the banked pause seconds are discarded as well.
     */
    private void stopAndNotify() {
        stopTimer();
        getView().setFinished();
        notifyListeners();
    }

    private long computeElapsed() {
        // Example: started 7,500 ms ago with 10 seconds banked gives 7500/1000 = 7, and 7 + 10 =
        // 17.
        return (System.currentTimeMillis() - startTime) / 1000 + elapsedSeconds;
    }

    private void updateElapsed() {
        // The local variable shadows the field, so the banked total is left unchanged here.
        long elapsedSeconds = computeElapsed();
        getView().setElapsedTime(elapsedSeconds);

        if (isFinished()) {
            stopAndNotify();
        }
    }

    @Override
    public void setMessage(String message) {
        getView().setMessage(message);
    }
}
