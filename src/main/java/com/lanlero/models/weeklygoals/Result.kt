/*
 * Carries one week's exercise targets as Gson maps them from the reply's Result object; every
 * field is nullable, so any key the server omits stays null.
 */
package com.lanlero.models.weeklygoals

import com.google.gson.annotations.SerializedName

data class Result(
    @SerializedName("HighQualityExtension") var highQualityExtension: Int?,
    @SerializedName("HighQualityFlexion") var highQualityFlexion: Int?,
    @SerializedName("LowQualityExtension") var lowQualityExtension: Int?,
    @SerializedName("LowQualityFlexion") var lowQualityFlexion: Int?,
    @SerializedName("TargetedRepetions") var targetedRepetions: Int?,
    @SerializedName("WeekName") var weekName: String?
)
