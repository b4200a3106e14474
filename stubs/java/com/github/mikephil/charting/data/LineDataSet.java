/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.data.LineDataSet (the library is not
 * served by Maven Central). Keeps the line and circle settings the charts are given.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private List<Integer> mCircleColors;
    private int mCircleColorHole = Color.WHITE;
    private float mCircleRadius = 8f;
    private float mLineWidth = 2.5f;
    private boolean mDrawCubic = false;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled = false;
    private boolean mDashedHighlightLine = false;
    private Drawable mFillDrawable;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        mCircleColors = new ArrayList<>();
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    public void setDrawCubic(boolean enabled) {
        mDrawCubic = enabled;
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    /** One circle color for every point. */
    public void setCircleColor(int color) {
        mCircleColors = new ArrayList<>();
        mCircleColors.add(color);
    }

    /** Circle color per point, repeating; the given list itself is kept. */
    public void setCircleColors(List<Integer> colors) {
        mCircleColors = colors;
    }

    @Override
    public List<Integer> getCircleColors() {
        return mCircleColors;
    }

    public void setCircleColorHole(int color) {
        mCircleColorHole = color;
    }

    /** Older name of the circle radius setter. */
    public void setCircleSize(float size) {
        mCircleRadius = size;
    }

    @Override
    public float getCircleRadius() {
        return mCircleRadius;
    }

    /** Kept between 0.2 and 10. */
    public void setLineWidth(float width) {
        mLineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void disableDashedHighlightLine() {
        mDashedHighlightLine = false;
    }

    public void setFillDrawable(Drawable drawable) {
        mFillDrawable = drawable;
    }
}
