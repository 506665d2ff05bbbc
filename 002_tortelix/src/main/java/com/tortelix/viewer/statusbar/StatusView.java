/*
 * Swing panel that a StatusController drives. It receives counts as AtomicInteger holders, times
 * as milliseconds or seconds, state changes through three setters, and a message.
 */
package com.tortelix.viewer.statusbar;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;

public abstract class StatusView extends JPanel {

    /**
     * Receives whole seconds, not milliseconds.
     */
    public abstract void setElapsedTime(long elapsedTime);

    public abstract void setFilesCount(AtomicInteger filesCount);

    public abstract void setImagesCount(AtomicInteger imagesCount);

    public abstract void setAnalyzedCount(AtomicInteger analyzedCount);

    public abstract void setQueriedCount(AtomicInteger queriedCount);

    /**
     * Takes an epoch time in milliseconds, as returned by System.currentTimeMillis.
     */
    public abstract void setStartTime(long currentTimeMillis);

    public abstract void reset();

    public abstract void setRunning();

    public abstract void setPaused();

    public abstract void setFinished();

    public abstract void setMessage(String message);
}
