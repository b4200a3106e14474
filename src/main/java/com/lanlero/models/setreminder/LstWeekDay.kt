/*
 * Holds one weekday entry, read from JSON through the Gson keys and passed between Android
 * components by the generated Parcelable code; equals and hashCode both use all three fields.
 */
package com.lanlero.models.setreminder

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import com.google.gson.annotations.SerializedName
@Parcelize
data class LstWeekDay(
    @SerializedName("Checked")
    var checked: Boolean?,
    @SerializedName("ID")
    var iD: Int?,
    @SerializedName("WeekDay")
    var weekDay: String?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as LstWeekDay

        if (checked != other.checked) return false
        if (iD != other.iD) return false
        if (weekDay != other.weekDay) return false

        return true
    }

    override fun hashCode(): Int {
        var result = checked?.hashCode() ?: 0
        // A null ID adds 0, the same as an ID of 0, but equals still tells the two apart. Example:
        // checked=true (hash 1231), iD=2, weekDay=null gives 31*1231+2=38163, then
        // 31*38163+0=1183053.
        result = 31 * result + (iD ?: 0)
        result = 31 * result + (weekDay?.hashCode() ?: 0)
        return result
    }
}
