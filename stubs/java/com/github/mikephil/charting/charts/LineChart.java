/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.charts.LineChart (the library is not
 * served by Maven Central). Draws each data set as straight segments with a circle per point.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0 || set.getColors().isEmpty()) {
                continue;
            }
            Path path = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = xCenter(e.getXIndex());
                float y = yPixel(e.getVal());
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            // The whole line takes the set's first color, while MPAndroidChart colors each segment
            // with the set's colors in turn when the set has more than one color.
            mRenderPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mRenderPaint);

            mRenderPaint.setStyle(Paint.Style.FILL);
            List<Integer> circleColors = set.getCircleColors();
            for (int j = 0; j < set.getEntryCount() && !circleColors.isEmpty(); j++) {
                Entry e = set.getEntryForIndex(j);
                mRenderPaint.setColor(circleColors.get(j % circleColors.size()));
                canvas.drawCircle(xCenter(e.getXIndex()), yPixel(e.getVal()), set.getCircleRadius(), mRenderPaint);
            }
        }
    }
}
