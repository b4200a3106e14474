/*
 * Carries one monthly range-of-motion record parsed from JSON by Gson, with each capitalized key
 * mapped by @SerializedName onto a camelCase property. Every property defaults to null, so missing
 * keys leave nulls rather than failing.
 */
package com.lanlero.models.romgraph

import com.google.gson.annotations.SerializedName
import java.util.LinkedHashMap

/**
 * Uses the same JSON keys and types as ROMGraphsItem, and its LinkedHashMap graph values keep the
 * key order read from the input.
 */
data class ROMGraphsMonthlyItem(
    @SerializedName("PreOpMaxFlexion")
    val preOpMaxFlexion: Int? = null,
    @SerializedName("FlexionGraphValues")
    val flexionGraphValues: LinkedHashMap<String, Int>? = null,
    @SerializedName("PreOpAverageExtension")
    val preOpAverageExtension: Int? = null,
    @SerializedName("PreOpMinExtension")
    val preOpMinExtension: Int? = null,
    @SerializedName("ExerciseType")
    val exerciseType: Int? = null,
    @SerializedName("ExtensionGraphValues")
    val extensionGraphValues: LinkedHashMap<String, Int>? = null,
    @SerializedName("PreOpAverageFlexion")
    val preOpAverageFlexion: Int? = null
)
