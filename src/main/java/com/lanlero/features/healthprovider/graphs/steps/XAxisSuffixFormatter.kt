package com.lanlero.features.healthprovider.graphs.steps

import com.github.mikephil.charting.formatter.XAxisValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler

object XAxisSuffixFormatter : XAxisValueFormatter {

    // Shows the part of the label after the first dot
    override fun getXValue(original: String, index: Int, viewPortHandler: ViewPortHandler?): String {
        val strings: Array<String> = original.split("\\.".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
        // Returns the text between the first and second dot, e.g. "a.b.c" gives "b"; a label with
        // no dot throws.
        return strings[1]
    }
}
