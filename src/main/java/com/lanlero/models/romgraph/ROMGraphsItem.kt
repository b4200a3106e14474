package com.lanlero.models.romgraph

import com.google.gson.annotations.SerializedName as ccw
import java.util.LinkedHashMap

/**
 * Every field defaults to null, so an absent value stays null rather than zero. LinkedHashMap
 * keeps graph points in insertion order.
 */
data class ROMGraphsItem(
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
