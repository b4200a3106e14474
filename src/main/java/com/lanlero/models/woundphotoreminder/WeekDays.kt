/*
 * Stores seven nullable day flags, Monday to Sunday, which Gson fills from the matching
 * capitalised JSON keys. The class also moves between Android components as a Parcelable:
 * writeToParcel writes the seven flags in day order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. The two lists must stay aligned, because values
 * carry no names in the parcel.
 */
package com.lanlero.models.woundphotoreminder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WeekDays : Parcelable {
    @SerializedName("Monday")
    @Expose
    var monday: Boolean? = null

    @SerializedName("Tuesday")
    @Expose
    var tuesday: Boolean? = null

    @SerializedName("Wednesday")
    @Expose
    var wednesday: Boolean? = null

    @SerializedName("Thursday")
    @Expose
    var thursday: Boolean? = null

    @SerializedName("Friday")
    @Expose
    var friday: Boolean? = null

    @SerializedName("Saturday")
    @Expose
    var saturday: Boolean? = null

    @SerializedName("Sunday")
    @Expose
    var sunday: Boolean? = null

    /**
     * Each value is read with readValue, so a null written by writeValue comes back as null rather
     * than false; adding or reordering a field here without the same change in writeToParcel
     * shifts every later day.
     */
    protected constructor(`in`: Parcel) {
        monday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        tuesday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        wednesday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        thursday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        friday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        saturday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        sunday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
    }

    constructor() {}

    override fun toString(): String {
        return StringBuilder()
                .append("monday: " + monday)
                .append(", tuesday: " + tuesday)
                .append(", wednesday: " + wednesday)
                .append(", thursday: " + thursday)
                .append(", friday: " + friday)
                .append(", saturday: " + saturday)
                .append(", sunday: " + sunday).toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(monday)
        dest.writeValue(tuesday)
        dest.writeValue(wednesday)
        dest.writeValue(thursday)
        dest.writeValue(friday)
        dest.writeValue(saturday)
        dest.writeValue(sunday)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates this object by the name CREATOR to rebuild instances; newArray returns an
     * array of nulls for the framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<WeekDays> {
        override fun createFromParcel(`in`: Parcel): WeekDays {
            return WeekDays(`in`)
        }

        override fun newArray(size: Int): Array<WeekDays?> {
            return arrayOfNulls(size)
        }
    }
}
