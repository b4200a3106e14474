/*
 * Holds the status envelope that Gson parses from a daily exercise targets reply; result stays
 * null when absent.
 */
package com.lanlero.models.weeklygoals

import com.google.gson.annotations.SerializedName

data class DailyExerciseTargetsResponse(
    @SerializedName("Message") var message: String,
    @SerializedName("Result") var result: Result?,
    @SerializedName("StatusCode") var statusCode: Int,
    @SerializedName("Success") var success: Boolean
)
