/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.DataSet / BaseDataSet (the
 * library is not served by Maven Central). Keeps the entries (the given list itself), label, colors
 * and value-text settings, and the smallest and largest entry value.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    protected List<T> mYVals;
    protected float mYMax = 0f;
    protected float mYMin = 0f;
    private final String mLabel;
    protected List<Integer> mColors;
    private ValueFormatter mValueFormatter;
    private boolean mDrawValues = true;
    private int mValueColor = Color.BLACK;
    private float mValueTextSize = 17f;
    private boolean mHighlightEnabled = true;

    public DataSet(List<T> yVals, String label) {
        mLabel = label;
        mYVals = yVals != null ? yVals : new ArrayList<T>();
        mColors = new ArrayList<>();
        mColors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    /** Smallest and largest entry value; both 0 when there are no entries. */
    protected void calcMinMax() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (T e : mYVals) {
            if (e == null || Float.isNaN(e.getVal())) {
                continue;
            }
            mYMin = Math.min(mYMin, e.getVal());
            mYMax = Math.max(mYMax, e.getVal());
        }
        if (mYMin == Float.MAX_VALUE) {
            mYMin = 0f;
            mYMax = 0f;
        }
    }

    @Override
    public int getEntryCount() {
        return mYVals.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mYVals.get(index);
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    /** One color for every entry. */
    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    /** Keeps the given list itself, so later changes to it show in this data set. */
    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColors(int[] colors) {
        List<Integer> list = new ArrayList<>();
        for (int color : colors) {
            list.add(color);
        }
        mColors = list;
    }

    @Override
    public List<Integer> getColors() {
        return mColors;
    }

    /** Colors repeat: index 5 of three colors is the third. */
    @Override
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The formatter set, or null when none was set. */
    @Override
    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    @Override
    public void setValueTextColor(int color) {
        mValueColor = color;
    }

    @Override
    public int getValueTextColor() {
        return mValueColor;
    }

    @Override
    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return mHighlightEnabled;
    }
}
