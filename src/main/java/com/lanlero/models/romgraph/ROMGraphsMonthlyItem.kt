package com.lanlero.models.romgraph

import com.google.gson.annotations.SerializedName as ccw
import java.util.LinkedHashMap

/**
 * Same fields and annotation strings as ROMGraphsItem, but a distinct type; LinkedHashMap
 * preserves insertion order of points.
 */
data class ROMGraphsMonthlyItem(
    @ccw("PreOpMaxFlexion")
    val preOpMaxFlexion: Int? = null,
    @ccw("FlexionGraphValues")
    val flexionGraphValues: LinkedHashMap<String, Int>? = null,
    @ccw("PreOpAverageExtension")
    val preOpAverageExtension: Int? = null,
    @ccw("PreOpMinExtension")
    val preOpMinExtension: Int? = null,
    @ccw("ExerciseType")
    val exerciseType: Int? = null,
    @ccw("ExtensionGraphValues")
    val extensionGraphValues: LinkedHashMap<String, Int>? = null,
    @ccw("PreOpAverageFlexion")
    val preOpAverageFlexion: Int? = null
)
