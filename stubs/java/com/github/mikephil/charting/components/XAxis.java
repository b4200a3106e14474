/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.components.XAxis (the library is not
 * served by Maven Central).
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mAxisLabelModulus = 1;
    private XAxisValueFormatter mXAxisValueFormatter;

    public XAxis() {
        mYOffset = 4f;
    }

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** Draws one label, then skips count labels; a negative count skips none. */
    public void setLabelsToSkip(int count) {
        if (count < 0) {
            count = 0;
        }
        mAxisLabelModulus = count + 1;
    }

    public int getLabelsToSkip() {
        return mAxisLabelModulus - 1;
    }

    public void setValueFormatter(XAxisValueFormatter formatter) {
        mXAxisValueFormatter = formatter;
    }

    /** The formatter set, or null when labels are drawn as given. */
    public XAxisValueFormatter getValueFormatter() {
        return mXAxisValueFormatter;
    }
}
