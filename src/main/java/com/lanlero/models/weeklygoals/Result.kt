package com.lanlero.models.weeklygoals

/**
 * Every field is nullable, so callers must handle each value being absent.
 */
data class Result(
    var HighQualityExtension: Int?,
    var HighQualityFlexion: Int?,
    var LowQualityExtension: Int?,
    var LowQualityFlexion: Int?,
    var TargetedRepetions: Int?,
    var WeekName: String?
)
