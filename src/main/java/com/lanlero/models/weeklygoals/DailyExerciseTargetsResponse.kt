package com.lanlero.models.weeklygoals

/**
 * Result is nullable; the other three fields are non-null Kotlin types.
 */
data class DailyExerciseTargetsResponse(
    var Message: String,
    var Result: Result?,
    var StatusCode: Int,
    var Success: Boolean
)
