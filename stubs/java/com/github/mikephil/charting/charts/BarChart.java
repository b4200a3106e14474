/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.BarChart (the library is not
 * served by Maven Central). Draws each entry as a plain bar, a stacked entry as its parts one on top
 * of the other, colored by the data set's colors in turn across all parts of all bars.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (IBarDataSet set : mData.getDataSets()) {
            if (set.getColors().isEmpty()) {
                continue;
            }
            float half = slotWidth() * (1f - set.getBarSpace()) / 2f;
            int segment = 0;
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                float x = xCenter(e.getXIndex());
                float[] vals = e.getVals();
                if (vals == null) {
                    mRenderPaint.setColor(set.getColor(j));
                    drawBar(canvas, x, half, 0f, e.getVal());
                    continue;
                }
                float positive = 0f;
                float negative = 0f;
                for (int k = 0; k < vals.length; k++) {
                    mRenderPaint.setColor(set.getColor(segment++));
                    if (vals[k] >= 0f) {
                        drawBar(canvas, x, half, positive, positive + vals[k]);
                        positive += vals[k];
                    } else {
                        drawBar(canvas, x, half, negative + vals[k], negative);
                        negative += vals[k];
                    }
                }
            }
        }
    }

    private void drawBar(Canvas canvas, float x, float half, float from, float to) {
        canvas.drawRect(x - half, yPixel(Math.max(from, to)), x + half, yPixel(Math.min(from, to)), mRenderPaint);
    }
}
