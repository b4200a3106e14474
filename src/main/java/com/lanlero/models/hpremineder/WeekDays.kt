/*
 * Holds a nullable yes/no flag for each of the seven weekdays, mapped from JSON by Gson under the
 * capitalised day names and passed between Android components as a Parcelable. writeToParcel
 * writes each day from Monday to Sunday as a presence int, followed by a 1/0 value int only when
 * the day is non-null. createFromParcel reads them back in that same order, so the two methods
 * must always change together.
 */
package com.lanlero.models.hpremineder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WeekDays(
    @SerializedName("Monday")
    var monday: Boolean?,
    @SerializedName("Tuesday")
    var tuesday: Boolean?,
    @SerializedName("Wednesday")
    var wednesday: Boolean?,
    @SerializedName("Thursday")
    var thursday: Boolean?,
    @SerializedName("Friday")
    var friday: Boolean?,
    @SerializedName("Saturday")
    var saturday: Boolean?,
    @SerializedName("Sunday")
    var sunday: Boolean?,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // For example, true writes 1 then 1, false writes 1 then 0, and null writes only 0, so
            // a parcel holds between 7 and 14 ints depending on how many days are null.
            if (monday != null) {
                writeInt(1)
                writeInt(if (monday!!) 1 else 0)  // Store 1 for true, 0 for false
            } else {
                writeInt(0)
            }
            if (tuesday != null) {
                writeInt(1)
                writeInt(if (tuesday!!) 1 else 0)  // Store 1 for true, 0 for false
            } else {
                writeInt(0)
            }
            if (wednesday != null) {
                writeInt(1)
                writeInt(if (wednesday!!) 1 else 0)  // Store 1 for true, 0 for false
            } else {
                writeInt(0)
            }
            if (thursday != null) {
                writeInt(1)
                writeInt(if (thursday!!) 1 else 0)  // Store 1 for true, 0 for false
            } else {
                writeInt(0)
            }
            if (friday != null) {
                writeInt(1)
                writeInt(if (friday!!) 1 else 0)  // Store 1 for true, 0 for false
            } else {
                writeInt(0)
            }
            if (saturday != null) {
                writeInt(1)
                writeInt(if (saturday!!) 1 else 0)  // Store 1 for true, 0 for false
            } else {
                writeInt(0)
            }
            if (sunday != null) {
                writeInt(1)
                writeInt(if (sunday!!) 1 else 0)  // Store 1 for true, 0 for false
            } else {
                writeInt(0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<WeekDays> {
        override fun createFromParcel(parcel: Parcel): WeekDays {
            // Each argument reads the presence int first, and Kotlin evaluates arguments left to
            // right. The value int is therefore read only when presence is non-zero, which keeps
            // this reader in step with the variable-length layout the writer produced.
            return WeekDays(
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null)
        }
        override fun newArray(size: Int): Array<WeekDays?> {
            return arrayOfNulls(size)
        }

    }
}
