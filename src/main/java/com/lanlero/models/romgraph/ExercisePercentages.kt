/*
 * Wraps one nullable value of any type; it defaults to null.
 */
package com.lanlero.models.romgraph

data class ExercisePercentages(
    val any: Any? = null
)
