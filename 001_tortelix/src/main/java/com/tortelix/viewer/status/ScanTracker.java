/*
 * Counts the files, images, analyzed items and queried items of a scan in atomic counters. It
 * pushes each new value to a ScannerStatusBar it creates itself, and a one-second Swing timer
 * refreshes the elapsed time. Each increment, setFiles call and timer tick checks isComplete; when
 * it is true, finishScan stops the timer, marks the view idle and notifies the listeners. Pausing
 * saves the elapsed seconds, and resuming continues from that offset.
 */
package com.tortelix.viewer.status;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;

/**
 * Tracks the progress of a scan operation
 * 
 * 
 */
public class ScanTracker extends CounterModel {

	protected AtomicInteger filesCount = new AtomicInteger(0);

	protected AtomicInteger analyzedCount = new AtomicInteger(0);

	protected AtomicInteger imagesCount = new AtomicInteger(0);

	protected AtomicInteger queriedCount = new AtomicInteger(0);

	private long startMillis;

	private Timer timer;

	protected StringBuilder builder = new StringBuilder();

	private boolean scanFinished;

	private boolean overrideComplete = false;

	private long elapsedOffset;

	public ScanTracker() {
		createView();
	}

	private void createView() {
		setView(new ScannerStatusBar());
	}

	private void setImageCount(int aCount) {
		imagesCount.set(aCount);
		getView().setImageCount(imagesCount);
	}

	@Override
	public void setFiles(int aCount) {
		filesCount.set(aCount);
		getView().setFileCount(filesCount);
		if (isComplete()) {
			finishScan();
		}
	}

	private void setAnalyzedCount(int aCount) {
		analyzedCount.set(aCount);
		getView().setAnalyzedCount(imagesCount);
	}

	private void setQueriedCount(int aCount) {
		queriedCount.set(aCount);
		getView().setQueriedCount(imagesCount);
	}

	@Override
	public void incrementFiles() {
		filesCount.incrementAndGet();
		getView().setFileCount(filesCount);
		if (isComplete()) {
			finishScan();
		}
	}

	@Override
	public void incrementImages() {
		imagesCount.incrementAndGet();
		getView().setImageCount(imagesCount);
		if (isComplete()) {
			finishScan();
		}
	}

	@Override
	public void incrementAnalyzed() {
		analyzedCount.incrementAndGet();
		getView().setAnalyzedCount(analyzedCount);
		if (isComplete()) {
			finishScan();
		}
	}

	@Override
	public void incrementQueried() {
		queriedCount.incrementAndGet();
		getView().setQueriedCount(queriedCount);
		if (isComplete()) {
			finishScan();
		}
	}

	/**
	 * The flag is stored as given, and its inverse forces completion. False makes isComplete true
	 * at once, while true waits for the counts to match.
	 */
	@Override
	public void setScanFinished(boolean aPending) {
		scanFinished = aPending;
		overrideComplete = !aPending;
	}

	/**
	 * Complete when forced, or when the scan has finished and images equal both the analyzed and
	 * queried counts. For example, 5 images, 5 analyzed and 4 queried is not complete. The file
	 * count plays no part.
	 */
	@Override
	public boolean isComplete() {
		if (overrideComplete) {
			return true;
		}
		return scanFinished && imagesCount.intValue() == analyzedCount.intValue()
				&& imagesCount.intValue() == queriedCount.intValue();
	}

	/**
	 * The flags are cleared first, so the completion check inside setFiles fails. Then stop and
	 * start begin a fresh run with a zero offset.
	 */
	@Override
	public void reset() {
		scanFinished = false;
		overrideComplete = false;
		setImageCount(0);
		setAnalyzedCount(0);
		setQueriedCount(0);
		setFiles(0);
		getView().refresh();
		stop();
		start();
	}

	/**
	 * elapsedOffset is kept, so after a pause the shown time continues from the paused value. Any
	 * running timer is stopped before a new one replaces it.
	 */
	@Override
	public void start() {
		markActive();
		startMillis = System.currentTimeMillis();
		getView().setStartTime(startMillis);
		updateElapsed();

		if (timer != null) {
			timer.stop();
		}
		// A Swing timer fires on the event dispatch thread, once per second here.
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent aEvent) {
				updateElapsed();
			}
		});
		timer.start();
	}

	/**
	 * Pausing with no running timer does nothing. elapsedSeconds already includes any earlier
	 * offset, so repeated pauses add up.
	 */
	@Override
	public void setPaused(boolean aState) {
		if (aState) {
			if (timer == null) {
				return;
			}
			timer.stop();
			elapsedOffset = elapsedSeconds();
			timer = null;
			markPaused();
		} else {
			markActive();
			start();
		}
	}

	@Override
	public void stop() {
		elapsedOffset = 0;
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	private void markActive() {
		getView().markActive();
	}

	private void markPaused() {
		getView().markPaused();
	}

	/**
	 * Called from every completion check, so updates that arrive while complete notify the
	 * listeners again.
	 */
	private void finishScan() {
		stop();
		getView().markIdle();
		notifyListeners();
	}

	/**
	 * Whole seconds since start plus the paused offset: 2500 ms after a resume with an offset of
	 * 30 gives 32.
	 */
	private long elapsedSeconds() {
		return ((System.currentTimeMillis() - startMillis) / 1000) + elapsedOffset;
	}

	private void updateElapsed() {
		long elapsed = elapsedSeconds();
		getView().setElapsedTime(elapsed);
		if (isComplete()) {
			finishScan();
		}
	}

	@Override
	public void setCaption(String aMessage) {
		getView().setCaption(aMessage);
	}

}
