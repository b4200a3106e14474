/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.BarLineChartBase (the library
 * is not served by Maven Central). Keeps the two y axes and draws a plain chart: the data (by the
 * subclass), the value texts through each data set's ValueFormatter (one per part of a stacked bar)
 * and the x labels through the x axis' XAxisValueFormatter, skipping labels as set. No grid, legend,
 * limit lines or touch handling.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    /** Space below the smallest value, in percent of the axis range, unless a minimum is set. */
    private static final float SPACE_BOTTOM = 10f;

    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground = true;

    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mYMin;
    private float mYRange;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Draws the entries of mData; xCenter and yPixel place them. */
    protected abstract void drawData(Canvas canvas);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(getPaddingLeft(), getPaddingTop() + getExtraTopOffset(),
                getPaddingRight() + getExtraRightOffset(),
                getPaddingBottom() + getExtraBottomOffset() + mXAxis.getYOffset() + mXAxis.getTextSize());
        RectF content = mViewPortHandler.getContentRect();
        if (content.width() <= 0f || content.height() <= 0f) {
            return;
        }
        // The left axis' custom minimum and maximum win; otherwise the data's, with spaceTop above and
        // SPACE_BOTTOM below, both in percent of the range.
        float min = Float.isNaN(mAxisLeft.getAxisMinValue()) ? mData.getYMin() : mAxisLeft.getAxisMinValue();
        float max = Float.isNaN(mAxisLeft.getAxisMaxValue()) ? mData.getYMax() : mAxisLeft.getAxisMaxValue();
        float range = max - min;
        if (Float.isNaN(mAxisLeft.getAxisMaxValue())) {
            max += range * mAxisLeft.getSpaceTop() / 100f;
        }
        if (Float.isNaN(mAxisLeft.getAxisMinValue())) {
            min -= range * SPACE_BOTTOM / 100f;
        }
        mYMin = min;
        mYRange = max > min ? max - min : 1f;

        canvas.save();
        canvas.clipRect(content);
        drawData(canvas);
        canvas.restore();
        drawValues(canvas);
        if (mXAxis.isEnabled()) {
            drawXLabels(canvas, content);
        }
    }

    /** Width of the slot each x label gets. */
    protected float slotWidth() {
        return mViewPortHandler.getContentRect().width() / Math.max(1, mData.getXValCount());
    }

    protected float xCenter(int xIndex) {
        return mViewPortHandler.getContentRect().left + slotWidth() * (xIndex + 0.5f);
    }

    protected float yPixel(float value) {
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (value - mYMin) / mYRange * content.height();
    }

    private void drawValues(Canvas canvas) {
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float[] parts = e instanceof BarEntry ? ((BarEntry) e).getVals() : null;
                if (parts == null) {
                    drawValue(canvas, set, i, e, e.getVal(), e.getVal());
                    continue;
                }
                // A stacked bar: each part above the axis shows its own value at its top; the
                // negative parts, drawn below the axis, show none.
                float top = 0f;
                for (float part : parts) {
                    if (part >= 0f) {
                        top += part;
                        drawValue(canvas, set, i, e, part, top);
                    }
                }
            }
        }
    }

    /** The formatted value, drawn above y. */
    private void drawValue(Canvas canvas, IDataSet<? extends Entry> set, int dataSetIndex, Entry e, float value, float y) {
        ValueFormatter formatter = set.getValueFormatter();
        String text = formatter != null
                ? formatter.getFormattedValue(value, e, dataSetIndex, mViewPortHandler)
                : String.valueOf(value);
        // Read after formatting: a formatter may change the text settings.
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextSize(set.getValueTextSize());
        canvas.drawText(text, xCenter(e.getXIndex()), yPixel(y) - 5f, mTextPaint);
    }

    private void drawXLabels(Canvas canvas, RectF content) {
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextSize(mXAxis.getTextSize());
        XAxisValueFormatter formatter = mXAxis.getValueFormatter();
        List<String> labels = mData.getXVals();
        int step = mXAxis.getLabelsToSkip() + 1;
        float y = content.bottom + mXAxis.getYOffset() + mXAxis.getTextSize();
        for (int i = 0; i < labels.size(); i += step) {
            String label = formatter != null ? formatter.getXValue(labels.get(i), i, mViewPortHandler) : labels.get(i);
            canvas.drawText(label, xCenter(i), y, mTextPaint);
        }
    }
}
