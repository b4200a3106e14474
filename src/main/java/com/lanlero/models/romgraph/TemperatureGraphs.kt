/*
 * Wraps one untyped nullable value, which Gson maps from key any.
 */
package com.lanlero.models.romgraph

data class TemperatureGraphs(

	val any: Any? = null
)
