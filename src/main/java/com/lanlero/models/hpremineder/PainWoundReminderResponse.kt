/*
 * Wraps the pain and wound reminder settings reply: a status code, success flag, message and
 * ReminderModel, all nullable.
 */
package com.lanlero.models.hpremineder

import com.google.gson.annotations.SerializedName

data class PainWoundReminderResponse (

        @SerializedName("StatusCode") var statusCode : Int?,
        @SerializedName("Success") var success : Boolean?,
        @SerializedName("Message") var message : String?,
        @SerializedName("Result") var result : ReminderModel?
)
