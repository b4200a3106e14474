/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.interfaces.datasets.ILineDataSet (the
 * library is not served by Maven Central).
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet extends IDataSet<Entry> {

    float getLineWidth();

    List<Integer> getCircleColors();

    float getCircleRadius();
}
