/*
 * Abstract base for a scan progress counter. Subclasses keep the counts and the timing, while this
 * class holds the StatusView they update and the listeners they alert. Subclasses call
 * notifyListeners, which fires onChanged on each listener in the order it was added.
 */
package com.tortelix.viewer.status;

import java.util.ArrayList;

/**
 * Represents an abstract counter model
 * 
 */
public abstract class CounterModel {

	protected StatusView view;

	/**
	 * Duplicates are kept, so a listener added twice is notified twice.
	 */
	protected ArrayList<StatusListener> listeners;

	public CounterModel() {
		listeners = new ArrayList<StatusListener>();
	}

	public StatusView getView() {
		return view;
	}

	public void setView(StatusView aView) {
		view = aView;
	}

	public void addListener(StatusListener aListener) {
		listeners.add(aListener);
	}

	protected void notifyListeners() {
		for (StatusListener listener : listeners) {
			listener.onChanged();
		}
	}

	public abstract void setFiles(int aCount);

	public abstract void incrementFiles();

	public abstract void incrementImages();

	public abstract void incrementAnalyzed();

	public abstract void incrementQueried();

	public abstract void reset();

	public abstract void setPaused(boolean aState);

	public abstract void setScanFinished(boolean aPending);

	public abstract boolean isComplete();

	public abstract void setCaption(String aMessage);

	public abstract void stop();

	public abstract void start();

}
