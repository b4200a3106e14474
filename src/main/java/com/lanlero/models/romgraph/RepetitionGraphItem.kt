/*
 * Carries repetition graph data for one exercise type, filled by Gson from the JSON keys named in
 * each annotation.
 */
package com.lanlero.models.romgraph

import com.google.gson.annotations.SerializedName
/**
 * The LinkedHashMap fields keep their entries in JSON order, and any missing key leaves its field
 * null.
 */
data class RepetitionGraphItem(
    @SerializedName("Exercisetype") val exerciseType: Int? = null,
    @SerializedName("RepetionGraphValues") val repetionGraphValues: LinkedHashMap<String, Int>? = null,
    @SerializedName("RepetionGraphValuesGood") val repetionGraphValuesGood: LinkedHashMap<String, Int>? = null,
    @SerializedName("RepetionGraphValuesOk") val repetionGraphValuesOk: LinkedHashMap<String, Int>? = null,
    @SerializedName("RepetionStatusValues") val repetionStatusValues: Any? = null,
    @SerializedName("PreOpAverageRepetition") val preOpAverageRepetition: Int? = null
)
