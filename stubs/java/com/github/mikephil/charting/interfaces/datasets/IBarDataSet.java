/*
 * Stand-in for MPAndroidChart 2.2.x com.github.mikephil.charting.interfaces.datasets.IBarDataSet (the
 * library is not served by Maven Central).
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {

    /** Part of each bar's slot left empty, 0..1. */
    float getBarSpace();
}
