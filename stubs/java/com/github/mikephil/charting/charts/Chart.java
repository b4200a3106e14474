/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.Chart (the library is not
 * served by Maven Central). A plain View that keeps its data, x axis, legend, description and extra
 * offsets; animations only redraw.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private String mDescription = "Description";
    private int mDescriptionColor = Color.BLACK;
    private float mExtraTopOffset = 0f;
    private float mExtraRightOffset = 0f;
    private float mExtraBottomOffset = 0f;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the data and redraws. Null is ignored and the chart keeps what it had. */
    public void setData(T data) {
        if (data == null) {
            return;
        }
        mData = data;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** No animation here: the chart is redrawn with its final values. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setDescription(String description) {
        mDescription = description != null ? description : "";
    }

    public void setDescriptionColor(int color) {
        mDescriptionColor = color;
    }

    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public float getExtraTopOffset() {
        return mExtraTopOffset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    public float getExtraRightOffset() {
        return mExtraRightOffset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public float getExtraBottomOffset() {
        return mExtraBottomOffset;
    }
}
