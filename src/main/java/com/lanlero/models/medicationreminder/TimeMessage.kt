/*
 * One reminder time, given as hours and minutes, with its message text. It is mapped from JSON by
 * Gson and carried between components as a Parcelable. CREATOR builds instances from a Parcel
 * through the protected constructor, whose init block reads the three values in writeToParcel's
 * order.
 */
package com.lanlero.models.medicationreminder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TimeMessage protected constructor(`in`: Parcel) : Parcelable {

    @SerializedName("Hours")
    @Expose
    var hours: Int? = null

    @SerializedName("Minutes")
    @Expose
    var minutes: Int? = null

    @SerializedName("Message")
    @Expose
    var message: String? = null

    /**
     * Reads hours, minutes, then message, matching writeToParcel. Any of the three may have been
     * written as null.
     */
    init {
        this.hours = `in`.readValue(Int::class.java.classLoader) as Int?
        this.minutes = `in`.readValue(Int::class.java.classLoader) as Int?
        this.message = `in`.readValue(String::class.java.classLoader) as String?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue tags each value with its type, so nulls survive the round trip. For example,
        // hours 8 and minutes null read back as 8 and null.
        dest.writeValue(hours)
        dest.writeValue(minutes)
        dest.writeValue(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TimeMessage> {

        override fun createFromParcel(`in`: Parcel): TimeMessage {
            return TimeMessage(`in`)
        }

        override fun newArray(size: Int): Array<TimeMessage?> {
            return arrayOfNulls(size)
        }

    }

}
