/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.formatter.XAxisValueFormatter (the
 * library is not served by Maven Central). Turns an x label of the chart data into the text drawn on
 * the x axis.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

public interface XAxisValueFormatter {

    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
