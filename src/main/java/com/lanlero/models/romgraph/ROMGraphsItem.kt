/*
 * Carries one range-of-motion record parsed from JSON by Gson, whose @SerializedName keys map the
 * capitalized field names onto camelCase properties. Every property is nullable with a null
 * default, so a key absent from the input stays null.
 */
package com.lanlero.models.romgraph

import com.google.gson.annotations.SerializedName
import java.util.LinkedHashMap

/**
 * Graph maps are LinkedHashMap, so iterating them follows the order in which their keys appear in
 * the JSON.
 */
data class ROMGraphsItem(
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
