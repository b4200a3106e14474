/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.formatter.ValueFormatter (the library
 * is not served by Maven Central). Formats the value text drawn for each entry of a data set.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
