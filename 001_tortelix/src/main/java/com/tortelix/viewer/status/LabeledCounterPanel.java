/*
 * A transparent, left-flowing panel that pairs an optional bold caption label with a plain value
 * label. Its setters write counts, clock times or elapsed durations into the value label.
 */
package com.tortelix.viewer.status;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JPanel;

public class LabeledCounterPanel extends JPanel {

	private FormattedLabel labelField;

	private FormattedLabel valueField;

	private final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);

	private static final String TIME_PATTERN = "%02d:%02d:%02d";

	private static final Font BOLD_FONT = new Font("Dialog", Font.BOLD, 10);

	private static final Font PLAIN_FONT = new Font("Dialog", Font.PLAIN, 10);

	/**
	 * Value-only panel whose value label has no fixed width, so it grows with its text.
	 */
	public LabeledCounterPanel() {
		super(new FlowLayout(FlowLayout.LEFT));
		valueField = new FormattedLabel(NumberFormat.getIntegerInstance(), PLAIN_FONT);
		add(valueField);
		setOpaque(false);
	}

	/**
	 * The bold caption is followed by a value label sized to aValueWidth '#' characters.
	 */
	public LabeledCounterPanel(String aLabel, int aValueWidth) {
		super(new FlowLayout(FlowLayout.LEFT));
		labelField = new FormattedLabel(aLabel, BOLD_FONT);
		add(labelField);
		valueField = new FormattedLabel(NumberFormat.getIntegerInstance(), PLAIN_FONT, aValueWidth);
		add(valueField);
		setOpaque(false);
	}

	public LabeledCounterPanel(LayoutManager aLayout) {
		super(aLayout);
	}

	public void setText(String aMessage) {
		valueField.setText(aMessage);
	}

	public void setCount(int aValue) {
		valueField.setValue(aValue);
	}

	/**
	 * Uses the locale's medium time style, so only the clock time of aTime is shown.
	 */
	public void setTime(Date aTime) {
		valueField.setText(timeFormat.format(aTime));
	}

	/**
	 * Splits the seconds into hours, minutes and seconds, each zero-padded to two digits: 3725
	 * becomes 01:02:05.
	 */
	public void setElapsedTime(long aElapsedSeconds) {
		int seconds = (int) (aElapsedSeconds % 60);
		int minutes = (int) ((aElapsedSeconds / 60) % 60);
		int hours = (int) ((aElapsedSeconds / 3600) % 60);
		valueField.setText(String.format(TIME_PATTERN, hours, minutes, seconds));
	}
}
