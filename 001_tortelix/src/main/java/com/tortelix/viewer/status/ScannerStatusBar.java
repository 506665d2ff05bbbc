/*
 * Lays out six labelled panels (files, images, analyzed, queried, start time and elapsed time)
 * followed by an unlabelled caption panel, inside a lowered bevel border. It implements StatusView
 * by writing each value into its panel. The background colour shows the state: light blue while
 * active, yellow when paused, and the UIManager colour for "JPanel.background" when idle. Label
 * texts come from a message bundle loaded once for the class.
 */
package com.tortelix.viewer.status;

import com.tortelix.common.ResourceLoader;

import java.awt.Color;
import java.awt.FlowLayout;
import java.sql.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

import org.apache.commons.resources.Messages;

/**
 * Represents a visual status bar for the scanner job.
 * 
 */
public class ScannerStatusBar extends StatusView {

	private static final Color activeColor = new Color(126, 205, 251);

	private static final Color warningColor = Color.yellow;

	/**
	 * Looked up once when the class loads, so it does not follow later look-and-feel changes;
	 * resetColor shares the same value.
	 */
	private static final Color idleColor = UIManager.getColor("JPanel.background");

	private static final Color resetColor = idleColor;

	private static Messages messages = ResourceLoader.load("com.tortelix.viewer.resources.clientViewer", true);

	private static final String startTimeText = messages.getMessage("ScannerStatusBar.label.text.time.start");
	private static final String elapsedText = messages.getMessage("ScannerStatusBar.label.text.time.elapsed");
	private static final String filesText = messages.getMessage("ScannerStatusBar.label.text.status.files");
	private static final String imagesText = messages.getMessage("ScannerStatusBar.label.text.status.images");
	private static final String analyzedText = messages.getMessage("ScannerStatusBar.label.text.status.analyzed");
	private static final String queriedText = messages.getMessage("ScannerStatusBar.label.text.status.queried");

	private LabeledCounterPanel filesLabel;
	private LabeledCounterPanel imagesLabel;
	private LabeledCounterPanel queriedLabel;
	private LabeledCounterPanel analyzedLabel;
	private LabeledCounterPanel startTimeLabel;
	private LabeledCounterPanel elapsedLabel;

	private LabeledCounterPanel spacerPanel;

	public ScannerStatusBar() {
		layoutComponents();
	}

	/**
	 * FlowLayout LEADING with no gaps keeps the panels side by side in this order. The spacer goes
	 * last, so the caption trails the counters.
	 */
	private void layoutComponents() {
		setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));

		add(getFilesLabel());
		add(getImagesLabel());
		add(getAnalyzedLabel());
		add(getQueriedLabel());
		add(getStartTimeLabel());
		add(getElapsedLabel());
		add(getSpacerPanel());

		setBorder(BorderFactory.createLoweredBevelBorder());
	}

	/**
	 * Each getter creates its panel on the first call and returns that same instance afterwards,
	 * so the layout and the setters share it.
	 */
	private LabeledCounterPanel getSpacerPanel() {
		if (spacerPanel == null) {
			spacerPanel = new LabeledCounterPanel();
		}
		return spacerPanel;
	}

	private LabeledCounterPanel getElapsedLabel() {
		if (elapsedLabel == null) {
			// Eight characters fit the hh:mm:ss text written by setElapsedTime.
			elapsedLabel = new LabeledCounterPanel(elapsedText, 8);
		}
		return elapsedLabel;
	}

	private LabeledCounterPanel getStartTimeLabel() {
		if (startTimeLabel == null) {
			// Eleven characters of room for the medium-style clock time.
			startTimeLabel = new LabeledCounterPanel(startTimeText, 11);
		}
		return startTimeLabel;
	}

	private LabeledCounterPanel getQueriedLabel() {
		if (queriedLabel == null) {
			queriedLabel = new LabeledCounterPanel(queriedText, 9);
		}
		return queriedLabel;
	}

	private LabeledCounterPanel getAnalyzedLabel() {
		if (analyzedLabel == null) {
			analyzedLabel = new LabeledCounterPanel(analyzedText, 9);
		}
		return analyzedLabel;
	}

	private LabeledCounterPanel getImagesLabel() {
		if (imagesLabel == null) {
			imagesLabel = new LabeledCounterPanel(imagesText, 9);
		}
		return imagesLabel;
	}

	private LabeledCounterPanel getFilesLabel() {
		if (filesLabel == null) {
			// Each count gets a width of nine '#' characters.
			filesLabel = new LabeledCounterPanel(filesText, 9);
		}
		return filesLabel;
	}

	@Override
	public void setElapsedTime(long aElapsedSeconds) {
		getElapsedLabel().setElapsedTime(aElapsedSeconds);
	}

	/**
	 * Only repaints; the setters have already written the values.
	 */
	@Override
	public void refresh() {
		repaint();
	}

	@Override
	public void setFileCount(AtomicInteger aCount) {
		// The counter is read once here, and the label keeps that snapshot until the next call.
		getFilesLabel().setCount(aCount.get());

	}

	@Override
	public void setAnalyzedCount(AtomicInteger aCount) {
		getAnalyzedLabel().setCount(aCount.get());
	}

	@Override
	public void setImageCount(AtomicInteger aCount) {
		getImagesLabel().setCount(aCount.get());
	}

	@Override
	public void setCaption(String aMessage) {
		// The caption goes into the spacer's value label, after all the counters.
		getSpacerPanel().setText(aMessage);
	}

	@Override
	public void setQueriedCount(AtomicInteger aCount) {
		getQueriedLabel().setCount(aCount.get());
	}

	@Override
	public void setStartTime(long aStartMillis) {
		// java.sql.Date extends java.util.Date, so the time formatter accepts it and shows the
		// clock time of aStartMillis.
		getStartTimeLabel().setTime(new Date(aStartMillis));
	}

	@Override
	public void markActive() {
		setBackground(activeColor);
		repaint();
	}

	@Override
	public void markPaused() {
		setBackground(warningColor);
		repaint();
	}

	@Override
	public void markIdle() {
		setBackground(idleColor);
		repaint();
	}

	public void resetBackground() {
		setBackground(resetColor);
		repaint();
	}
}
