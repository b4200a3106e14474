/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.components.AxisBase (the library is
 * not served by Maven Central). Grid, axis line and limit line settings of an axis.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private int mGridColor = Color.GRAY;
    private int mAxisLineColor = Color.GRAY;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private DashPathEffect mGridDashPathEffect;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    /** Grid lines drawn as dashes of lineLength with gaps of spaceLength, starting at phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}
