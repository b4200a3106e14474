/*
 * Prints weekly y-axis values as whole numbers by dropping any fraction, so 7.8 shows as 7.
 */
package com.lanlero.features.healthprovider.graphs.romgraph

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.formatter.YAxisValueFormatter

internal object WeeklyYAxisFormatter : YAxisValueFormatter {
    override fun getFormattedValue(value: Float, yAxis: YAxis?): String {
        return value.toInt().toString()
    }
}
