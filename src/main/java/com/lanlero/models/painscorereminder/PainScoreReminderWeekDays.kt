/*
 * Holds seven nullable weekday flags that Gson fills from the JSON keys Monday through Sunday and
 * that Android can pass between components as a Parcelable. writeToParcel writes the flags Monday
 * to Sunday, and the protected Parcel constructor reads them back in that same order, so the two
 * must change together. The CREATOR companion is what the platform calls to rebuild an instance. A
 * day absent from the JSON stays null rather than false, and writeValue keeps that null across the
 * parcel round trip.
 */
package com.lanlero.models.painscorereminder

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PainScoreReminderWeekDays : Parcelable {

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
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that the Parcelable
     * framework looks up by reflection.
     */
    companion object CREATOR : Parcelable.Creator<PainScoreReminderWeekDays> {

        override fun createFromParcel(`in`: Parcel): PainScoreReminderWeekDays {
            return PainScoreReminderWeekDays(`in`)
        }

        override fun newArray(size: Int): Array<PainScoreReminderWeekDays?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * Nulls print as the word null, so with only monday set to true the result reads "monday:
     * true, tuesday: null, ..." through sunday.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("monday: " + monday)
        sb.append(", tuesday: " + tuesday)
        sb.append(", wednesday: " + wednesday)
        sb.append(", thursday: " + thursday)
        sb.append(", friday: " + friday)
        sb.append(", saturday: " + saturday)
        sb.append(", sunday: " + sunday)
        return sb.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeValue prefixes each value with a type tag, which is how a null flag stays distinct from
     * false when it is read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(monday)
        dest.writeValue(tuesday)
        dest.writeValue(wednesday)
        dest.writeValue(thursday)
        dest.writeValue(friday)
        dest.writeValue(saturday)
        dest.writeValue(sunday)
    }

    /**
     * Reads must follow the exact write order, or a day's flag would land in the neighbouring
     * property.
     */
    protected constructor(`in`: Parcel) {
        this.monday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        this.tuesday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        this.wednesday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        this.thursday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        this.friday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        this.saturday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
        this.sunday = `in`.readValue(Boolean::class.java.classLoader) as Boolean?
    }

    /**
     * Gives an empty instance with every day null, for callers and Gson to fill.
     */
    constructor()
}
