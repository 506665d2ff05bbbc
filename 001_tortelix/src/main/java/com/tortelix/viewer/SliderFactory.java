/*
 * Static helpers that build a LabeledSlider from a range, a starting value, two end decorations
 * and a change listener, passing each argument through unchanged.
 */
package com.tortelix.viewer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

/**
 * Factory class for LabeledSlider
 * 
 * 
 */
public class SliderFactory {

	/**
	 * The JLabel ends pick a different LabeledSlider constructor than the Icon helpers below.
	 */
	public static LabeledSlider createLabelSlider(int min, int max, int value, JLabel left, JLabel right, ChangeListener listener) {
		return new LabeledSlider(0, min, max, value, left, right, listener);
	}

	public static LabeledSlider createIconSlider(int min, int max, int value, Icon left, Icon right, ChangeListener listener) {
		return new LabeledSlider(0, min, max, value, left, right, listener);
	}

	/**
	 * Same as createIconSlider except the leading constructor argument is 1 rather than 0.
	 */
	public static LabeledSlider createInvertedIconSlider(int min, int max, int value, Icon left, Icon right, ChangeListener listener) {
		return new LabeledSlider(1, min, max, value, left, right, listener);
	}

}
