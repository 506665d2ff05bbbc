/*
 * Base class for status controllers. It holds the view and the listener list and declares the
 * counting and timing operations. Subclasses call notifyListeners when the status changes.
 */
package com.tortelix.viewer.statusbar;

import java.util.ArrayList;

public abstract class StatusController {
    protected StatusView view;
    /**
     * Kept in the order added. Duplicates are allowed, so a listener added twice is called twice.
     */
    protected ArrayList<StatusListener> listeners = new ArrayList<StatusListener>();

    public StatusView getView() {
        return view;
    }

    public void setView(StatusView view) {
        this.view = view;
    }

    public void addListener(StatusListener listener) {
        listeners.add(listener);
    }

    /**
     * Calls each listener in order on the caller's thread. A listener that throws stops the ones
     * after it.
     */
    protected void notifyListeners() {
        for (StatusListener listener : listeners) {
            listener.onChange();
        }
    }

    public abstract void setMessage(String message);

    public abstract void stopTimer();

    public abstract void setPaused(boolean paused);

    public abstract void startTimer();

    public abstract void reset();

    public abstract boolean isFinished();

    public abstract void finishWithCount(int fileCount);

    public abstract void incrementQueried();

    public abstract void incrementAnalyzed();

    public abstract void incrementImages();

    public abstract void incrementFiles();

    public abstract void setFilesCount(int count);

    public abstract void stop();
}
