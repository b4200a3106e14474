package com.lanlero.models.romgraph

import app.ble.scan.ccw

/**
 * All fields default to null. Each LinkedHashMap iterates in insertion order, so key order is
 * preserved.
 */
data class RepetitionGraphItem(
    @ccw(a = "Exercisetype") val exerciseType: Int? = null,
    @ccw(a = "RepetionGraphValues") val repetionGraphValues: LinkedHashMap<String, Int>? = null,
    @ccw(a = "RepetionGraphValuesGood") val repetionGraphValuesGood: LinkedHashMap<String, Int>? = null,
    @ccw(a = "RepetionGraphValuesOk") val repetionGraphValuesOk: LinkedHashMap<String, Int>? = null,
    @ccw(a = "RepetionStatusValues") val repetionStatusValues: Any? = null,
    @ccw(a = "PreOpAverageRepetition") val preOpAverageRepetition: Int? = null
)
