package com.tortelix.viewer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

/**
 * SwitchFactory
 * <p/>
 * Creates slider switches.
 */
public class SwitchFactory 
{
    /**
     * Creates a switch with string labels.
     * 
     * @param value0 initial value for slider
     * @param value1 left value for slider
     * @param value2 right value for slider
     * @param label1 left slider label
     * @param label2 right slider label 
     * @param listener slider listener
     * @return configured switch
     */
    public static LabeledSlider createLabelSwitch(final int value0,final int value1,final int value2,
    		final JLabel label1,final JLabel label2, final ChangeListener listener)
    {
        // The label and icon switches both pass 0 as the leading LabeledSlider argument. value0 is
        // the starting value, and value1 and value2 are the left and right values.
        return new LabeledSlider(0, value0, value1, value2, label1, label2, listener);
    }

    /**
     * Create a switch with icons.
     * 
     * @param value0 initial value for slider
     * @param value1 left value for slider
     * @param value2 right value for slider
     * @param icon1 left icon
     * @param icon2 right icon
     * @param listener slider listener
     * @return configured switch
     */
    public static LabeledSlider createIconSwitch(final int value0,final int value1,final int value2,
    		final Icon icon1,final Icon icon2, final ChangeListener listener)
    {
        return new LabeledSlider(0, value0, value1, value2, icon1, icon2, listener);
    }

    /**
     * Creates a secondary switch with icons.
     * 
     * @param value0 initial value for slider
     * @param value1 left value for slider
     * @param value2 right value for slider
     * @param icon first icon
     * @param stub second icon
     * @param listener slider listener
     * @return configured switch
     */
    public static LabeledSlider createSecondaryIconSwitch(final int value0,final int value1,final int value2,
    		final Icon icon,final Icon stub, final ChangeListener listener)
    {
        // This differs from createIconSwitch only in passing 1 instead of 0 as the leading
        // LabeledSlider argument. stub is the right-hand icon.
        return new LabeledSlider(1, value0, value1, value2, icon, stub, listener);
    }

}
