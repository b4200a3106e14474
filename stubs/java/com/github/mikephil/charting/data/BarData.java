/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.BarData (the library is not
 * served by Maven Central).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    private float mGroupSpace = 0.8f;

    public BarData(List<String> xVals, IBarDataSet dataSet) {
        super(xVals, toList(dataSet));
    }

    /** Space between groups of bars in percent of a bar's width, e.g. 80 is 0.8 of a bar. */
    public void setGroupSpace(float percent) {
        mGroupSpace = percent / 100f;
    }
}
