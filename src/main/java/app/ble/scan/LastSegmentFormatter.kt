package app.ble.scan

import com.github.mikephil.charting.formatter.XAxisValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Formats an x axis label as the second dot-separated part of the original label.
 */
internal object LastSegmentFormatter : XAxisValueFormatter {
    override fun getXValue(original: String, index: Int, viewPortHandler: ViewPortHandler?): String {
        val split = original.split("\\.".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()

        // Needs at least two parts: "a.b" gives "b", while "a" or "a." throws.
        return split[1]
    }
}
