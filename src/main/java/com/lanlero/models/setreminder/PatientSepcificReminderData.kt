/*
 * Wraps a server reply around one ReminderDetail result, together with a message, a status code
 * and a success flag, all parsed by Gson; unlike the other models here it is not Parcelable.
 */
package com.lanlero.models.setreminder

import com.google.gson.annotations.SerializedName
data class PatientSepcificReminderData(
    @SerializedName("Message")
    var message: String?,
    @SerializedName("Result")
    var result: ReminderDetail?,
    @SerializedName("StatusCode")
    var statusCode: Int?,
    @SerializedName("Success")
    var success: Boolean?
){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PatientSepcificReminderData

        if (message != other.message) return false
        // The result objects are compared with ReminderDetail's own equals, so this check is only
        // as deep as that type makes it.
        if (result != other.result) return false
        if (statusCode != other.statusCode) return false
        if (success != other.success) return false

        return true
    }

    override fun hashCode(): Int {
        // The running hash is named result1 so that it does not hide the result property, which
        // the next line reads.
        var result1 = message?.hashCode() ?: 0
        result1 = 31 * result1 + (result?.hashCode() ?: 0)
        result1 = 31 * result1 + (statusCode ?: 0)
        result1 = 31 * result1 + (success?.hashCode() ?: 0)
        return result1
    }
}
