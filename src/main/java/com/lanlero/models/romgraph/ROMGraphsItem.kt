package com.lanlero.models.romgraph

import app.ble.scan.ccw
import java.util.LinkedHashMap

/**
 * Every field defaults to null, so an absent value stays null rather than zero. LinkedHashMap
 * keeps graph points in insertion order.
 */
data class ROMGraphsItem(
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
