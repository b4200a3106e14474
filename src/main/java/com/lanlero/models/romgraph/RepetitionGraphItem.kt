package com.lanlero.models.romgraph

import com.google.gson.annotations.SerializedName as ccw
/**
 * All fields default to null. Each LinkedHashMap iterates in insertion order, so key order is
 * preserved.
 */
data class RepetitionGraphItem(
    @ccw("Exercisetype") val exerciseType: Int? = null,
    @ccw("RepetionGraphValues") val repetionGraphValues: LinkedHashMap<String, Int>? = null,
    @ccw("RepetionGraphValuesGood") val repetionGraphValuesGood: LinkedHashMap<String, Int>? = null,
    @ccw("RepetionGraphValuesOk") val repetionGraphValuesOk: LinkedHashMap<String, Int>? = null,
    @ccw("RepetionStatusValues") val repetionStatusValues: Any? = null,
    @ccw("PreOpAverageRepetition") val preOpAverageRepetition: Int? = null
)
