/*
 * Lays out a JSlider in the centre of a panel with a label at each end. With horizontal
 * orientation the min label goes west and the max label east; otherwise min goes south and max
 * north, so larger values are at the top. The constructor attaches the listener to the slider
 * returned by createSlider, which subclasses can override. changeOrientation moves the labels to
 * the positions for a new orientation.
 */
package com.tortelix.viewer;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

public class LabeledSlider extends JPanel {

  protected JSlider slider;
  protected JLabel leftLabel;
  protected JLabel rightLabel;
  protected int orientation;

  public LabeledSlider(int orientation, int min, int max, int initial,
	Icon minIcon, Icon maxIcon, ChangeListener listener) {
    // Icons are wrapped in plain labels and passed to the label constructor.
    this(orientation, min, max, initial, new JLabel(minIcon),
	  new JLabel(maxIcon), listener);
  }

  public LabeledSlider(int orientation, int min, int max, int initial,
	JLabel min_label, JLabel max_label, ChangeListener listener) {
    setLayout(new BorderLayout());
    // Only stores the value; the slider gets its orientation in createSlider.
    setOrientation(orientation);
    setLeftLabel(min_label);
    setRightLabel(max_label);

    add(createSlider(orientation, min, max, initial), BorderLayout.CENTER);
    add(min_label, (orientation == SwingConstants.HORIZONTAL) ? BorderLayout.WEST
	  : BorderLayout.SOUTH);
    add(max_label, (orientation == SwingConstants.HORIZONTAL) ? BorderLayout.EAST
	  : BorderLayout.NORTH);
    // The listener goes on the slider stored by createSlider.
    getSlider().addChangeListener(listener);
  }

  public int changeOrientation(int newOrientation) {
    int oldOrientation = getOrientation();
    // The slider and labels take the new orientation, but the orientation field keeps its old
    // value, and that field is what this method returns.
    getSlider().setOrientation(newOrientation);
    remove(getLeftLabel());
    remove(getRightLabel());
    add(getLeftLabel(),
	  (newOrientation == SwingConstants.HORIZONTAL) ? BorderLayout.WEST
		: BorderLayout.SOUTH);
    add(getRightLabel(),
	  (newOrientation == SwingConstants.HORIZONTAL) ? BorderLayout.EAST
		: BorderLayout.NORTH);
    return oldOrientation;
  }

  /**
   * Must assign the slider field, because the constructor reaches the slider through getSlider
   * afterwards.
   */
  protected JSlider createSlider(int orientation, int min, int max,
	int initial) {
    slider = new JSlider(orientation, min, max, initial);
    return slider;
  }

  public JSlider getSlider() {
    return slider;
  }

  /**
   * Replaces only the reference; the slider component already in the panel stays where it is.
   */
  public void setSlider(JSlider slider) {
    this.slider = slider;
  }

  public JLabel getLeftLabel() {
    return leftLabel;
  }

  public void setLeftLabel(JLabel minLabel) {
    this.leftLabel = minLabel;
  }

  public JLabel getRightLabel() {
    return rightLabel;
  }

  public void setRightLabel(JLabel maxLabel) {
    this.rightLabel = maxLabel;
  }

  public int getOrientation() {
    return orientation;
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

}
