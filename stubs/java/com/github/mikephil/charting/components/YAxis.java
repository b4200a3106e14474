/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.components.YAxis (the library is not
 * served by Maven Central). An unset custom minimum or maximum is NaN.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private float mCustomAxisMin = Float.NaN;
    private float mCustomAxisMax = Float.NaN;
    private float mSpacePercentTop = 10f;
    private float mGranularity = 1f;
    private boolean mShowOnlyMinMax = false;
    private YAxisValueFormatter mYAxisValueFormatter;

    /** true fixes the minimum at 0; false lets it follow the data again. */
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero) {
            setAxisMinValue(0f);
        } else {
            resetAxisMinValue();
        }
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    public void resetAxisMinValue() {
        mCustomAxisMin = Float.NaN;
    }

    public float getAxisMinValue() {
        return mCustomAxisMin;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    public float getAxisMaxValue() {
        return mCustomAxisMax;
    }

    /** Space above the largest value, in percent of the axis range. */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public float getSpaceTop() {
        return mSpacePercentTop;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setShowOnlyMinMax(boolean enabled) {
        mShowOnlyMinMax = enabled;
    }

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    public YAxisLabelPosition getPosition() {
        return mPosition;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mYAxisValueFormatter = formatter;
    }
}
