/*
 * Abstract Swing panel that a CounterModel drives. It receives counter values, start and elapsed
 * times and a caption, and shows an active, paused or idle state. Counters arrive as
 * AtomicInteger, and each implementation reads the current value.
 */
package com.tortelix.viewer.status;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JPanel;

abstract public class StatusView extends JPanel {

	public abstract void setElapsedTime(long aElapsed);

	public abstract void setFileCount(AtomicInteger aCount);

	public abstract void setImageCount(AtomicInteger aCount);

	public abstract void setAnalyzedCount(AtomicInteger aCount);

	public abstract void setQueriedCount(AtomicInteger aCount);

	public abstract void setStartTime(long aStartMillis);

	public abstract void refresh();

	public abstract void markActive();

	public abstract void markPaused();

	public abstract void markIdle();

	public abstract void setCaption(String aMessage);
}
