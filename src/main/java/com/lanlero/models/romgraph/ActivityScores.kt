/*
 * Wraps one nullable value of any type, defaulting to null.
 */
package com.lanlero.models.romgraph

data class ActivityScores(
    val any: Any? = null
)
