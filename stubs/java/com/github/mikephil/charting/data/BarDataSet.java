/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.BarDataSet (the library is not
 * served by Maven Central). A stacked entry counts from minus its negative sum to its positive sum.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    @Override
    protected void calcMinMax() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (BarEntry e : mYVals) {
            if (e == null || Float.isNaN(e.getVal())) {
                continue;
            }
            if (e.getVals() == null) {
                mYMin = Math.min(mYMin, e.getVal());
                mYMax = Math.max(mYMax, e.getVal());
            } else {
                mYMin = Math.min(mYMin, -e.getNegativeSum());
                mYMax = Math.max(mYMax, e.getPositiveSum());
            }
        }
        if (mYMin == Float.MAX_VALUE) {
            mYMin = 0f;
            mYMax = 0f;
        }
    }

    /** Space between bars in percent of a bar's slot, e.g. 30 leaves 30% of each slot empty. */
    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    @Override
    public float getBarSpace() {
        return mBarSpace;
    }
}
