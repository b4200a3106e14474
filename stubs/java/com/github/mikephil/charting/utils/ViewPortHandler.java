/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.utils.ViewPortHandler (the library is
 * not served by Maven Central). Holds the chart size and the content area the chart draws into; the
 * charts pass it to the value formatters.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    protected final RectF mContentRect = new RectF();
    protected float mChartWidth = 0f;
    protected float mChartHeight = 0f;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    /** Content area is the chart minus the given offsets on each side. */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }
}
