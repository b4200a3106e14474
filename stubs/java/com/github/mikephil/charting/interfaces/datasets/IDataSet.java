/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.interfaces.datasets.IDataSet (the
 * library is not served by Maven Central). What the chart data and the charts read from a data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface IDataSet<T extends Entry> {

    float getYMin();

    float getYMax();

    int getEntryCount();

    T getEntryForIndex(int index);

    String getLabel();

    List<Integer> getColors();

    int getColor(int index);

    ValueFormatter getValueFormatter();

    boolean isDrawValuesEnabled();

    void setValueTextColor(int color);

    int getValueTextColor();

    void setValueTextSize(float size);

    float getValueTextSize();
}
