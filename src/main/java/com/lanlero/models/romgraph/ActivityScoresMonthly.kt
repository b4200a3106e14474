/*
 * Holds a single untyped nullable value, which is null unless one is supplied.
 */
package com.lanlero.models.romgraph

data class ActivityScoresMonthly(
    val any: Any? = null
)
