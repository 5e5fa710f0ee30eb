// Stand-in for the host framework's numeric field: an integer kept inside its min and max.
package com.ralletor.util.ui;

import javax.swing.JTextField;

public class NumericValidatingTextField extends JTextField
{
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;

    public void setMinValue(int min) { minValue = min; }
    public void setMaxValue(int max) { maxValue = max; }
    public void setValue(int value) { setText(String.valueOf(value)); }

    /** The entered number, clamped to min..max; min when the text is not a number. */
    public int getValueAsInt()
    {
        try
        {
            return Math.max(minValue, Math.min(maxValue, Integer.parseInt(getText().trim())));
        }
        catch (NumberFormatException e)
        {
            return minValue;
        }
    }
}
