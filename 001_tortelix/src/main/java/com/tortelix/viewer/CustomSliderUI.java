/*
 * Installs the basic Swing slider look-and-feel on the given slider, overriding none of its
 * behaviour.
 */
package com.tortelix.viewer;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class CustomSliderUI extends BasicSliderUI {
  /**
   * @see javax.swing.plaf.basic.BasicSliderUI#BasicSliderUI(javax.swing.JSlider)
   */
  public CustomSliderUI(JSlider b) {
	super(b);
  }

}
