/*
 * Shows the part of a weekly x-axis label between its first and second dot, e.g. "12.05" shows
 * "05". A label with no dot throws, because index 1 does not exist.
 */
package com.lanlero.features.healthprovider.graphs.romgraph

import com.github.mikephil.charting.formatter.XAxisValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

internal object WeeklyXAxisFormatter : XAxisValueFormatter {
    override fun getXValue(original: String, i: Int, viewPortHandler: ViewPortHandler?): String {
        val xData = original.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return xData[1]
    }
}
