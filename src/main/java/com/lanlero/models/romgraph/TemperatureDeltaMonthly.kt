/*
 * Wraps one untyped nullable value, which Gson fills from key any.
 */
package com.lanlero.models.romgraph

data class TemperatureDeltaMonthly(

	val any: Any? = null
)
