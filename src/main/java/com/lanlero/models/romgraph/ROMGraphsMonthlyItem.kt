package com.lanlero.models.romgraph

import app.ble.scan.ccw
import java.util.LinkedHashMap

/**
 * Same fields and annotation strings as ROMGraphsItem, but a distinct type; LinkedHashMap
 * preserves insertion order of points.
 */
data class ROMGraphsMonthlyItem(
    @ccw(a = "PreOpMaxFlexion")
    val preOpMaxFlexion: Int? = null,
    @ccw(a = "FlexionGraphValues")
    val flexionGraphValues: LinkedHashMap<String, Int>? = null,
    @ccw(a = "PreOpAverageExtension")
    val preOpAverageExtension: Int? = null,
    @ccw(a = "PreOpMinExtension")
    val preOpMinExtension: Int? = null,
    @ccw(a = "ExerciseType")
    val exerciseType: Int? = null,
    @ccw(a = "ExtensionGraphValues")
    val extensionGraphValues: LinkedHashMap<String, Int>? = null,
    @ccw(a = "PreOpAverageFlexion")
    val preOpAverageFlexion: Int? = null
)
