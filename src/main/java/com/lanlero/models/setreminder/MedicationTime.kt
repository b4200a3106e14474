/*
 * Holds one medication time as separate hours and minutes plus a time string, with Gson keys for
 * JSON and a generated Parcelable implementation; equals and hashCode use all four fields, so two
 * entries match only when the numbers and the text agree.
 */
package com.lanlero.models.setreminder

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import com.google.gson.annotations.SerializedName
@Parcelize
data class MedicationTime(
    @SerializedName("Hours")
    var hours: Int?,
    @SerializedName("ID")
    var iD: Int?,
    @SerializedName("Minutes")
    var minutes: Int?,
    @SerializedName("Time")
    var time: String?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as MedicationTime

        if (hours != other.hours) return false
        if (iD != other.iD) return false
        if (minutes != other.minutes) return false
        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        // Nullable numbers enter the hash as their own value, or 0 when null. Example: hours=8,
        // iD=null, minutes=30, time=null gives 8, then 248, then 7718, then 239258.
        var result = hours ?: 0
        result = 31 * result + (iD ?: 0)
        result = 31 * result + (minutes ?: 0)
        result = 31 * result + (time?.hashCode() ?: 0)
        return result
    }
}
