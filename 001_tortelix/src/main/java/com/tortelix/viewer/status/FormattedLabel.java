/*
 * A transparent JLabel that shows integers, formatted through an optional java.text.Format. It can
 * be fixed to the measured width of a given text.
 */
package com.tortelix.viewer.status;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.text.Format;

import javax.swing.JLabel;

public class FormattedLabel extends JLabel {

	private Format format;

	public FormattedLabel(Font aFont) {
		super();
		setFont(aFont);
		setOpaque(false);
	}

	/**
	 * Reserves room for aDigitCount characters by measuring a run of that many '#' signs in the
	 * font. The initial text is a single space.
	 */
	public FormattedLabel(Format aFormat, Font aFont, int aDigitCount) {
		super(" ");
		setOpaque(false);
		setFont(aFont);
		format = aFormat;
		
		StringBuilder builder = new StringBuilder();
		for (int index = 0; index < aDigitCount; index++) {
			builder.append("#");
		}

		fitToText(builder.toString(), aFont);
	}

	public FormattedLabel(String aLabel, Font aFont) {
		super(aLabel);
		setOpaque(false);
		setFont(aFont);
		fitToText(aLabel, aFont);
	}

	/**
	 * Preferred, minimum and maximum size are set to one dimension, so layouts hold the label at
	 * exactly the measured width. The height comes from the current maximum size.
	 */
	private void fitToText(String aText, Font aFont) {
		FontMetrics metrics = getFontMetrics(aFont);
		Dimension size = getMaximumSize();
		size.width = metrics.stringWidth(aText);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}

	public FormattedLabel(Format aFormat, Font aFont) {
		this(aFont);
		format = aFormat;
	}

	/**
	 * Without a format, 1234 shows as "1234"; an integer NumberFormat may group it by locale, for
	 * example as "1,234".
	 */
	public void setValue(int aValue) {
		String value = null;
		if (format != null) {
			value = format.format(aValue);
		} else {
			value = Integer.toString(aValue);
		}
		setText(value);
	}
}
