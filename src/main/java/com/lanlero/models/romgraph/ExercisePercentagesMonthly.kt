/*
 * Holds a single untyped nullable value, which is null unless one is supplied.
 */
package com.lanlero.models.romgraph

data class ExercisePercentagesMonthly(
    val any: Any? = null
)
